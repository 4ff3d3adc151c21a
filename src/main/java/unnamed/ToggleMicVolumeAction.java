/*
 * Action value holding a nullable Boolean flag. Equality, hashing and text form depend only on
 * that flag.
 */
package unnamed;

public final class ToggleMicVolumeAction implements ActionMarker {
    public final Boolean shouldEnabled;

    public ToggleMicVolumeAction(Boolean shouldEnabled) {
        this.shouldEnabled = shouldEnabled;
    }

    @Override
    public final String toString() {
        // An unset flag prints as ToggleMicVolume(shouldEnabled=null).
        return "ToggleMicVolume(shouldEnabled=" + this.shouldEnabled + ")";
    }

    @Override
    public final int hashCode() {
        // A null flag hashes to 0, and two actions with null flags are equal.
        return this.shouldEnabled == null ? 0 : this.shouldEnabled.hashCode();
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof ToggleMicVolumeAction)) {
            return false;
        }
        ToggleMicVolumeAction toggleMicVolumeAction = (ToggleMicVolumeAction) object;
        return Equality.equal(this.shouldEnabled, toggleMicVolumeAction.shouldEnabled);
    }
}
