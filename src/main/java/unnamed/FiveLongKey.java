/*
 * Value key of five longs. equals compares the fields through LongMath.equal in declaration order
 * and stops at the first mismatch; hashCode folds the same five fields into one int.
 */
package unnamed;

public final class FiveLongKey {
    public final long firstValue;
    public final long secondValue;
    public final long thirdValue;
    public final long fourthValue;
    public final long fifthValue;

    public FiveLongKey(long firstValue, long secondValue, long thirdValue, long fourthValue, long fifthValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
        this.fifthValue = fifthValue;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object == null || !(object instanceof FiveLongKey)) {
            return false;
        } else {
            FiveLongKey fiveLongKey = (FiveLongKey) object;
            if (!LongMath.equal(firstValue, fiveLongKey.firstValue)) {
                return false;
            } else if (!LongMath.equal(secondValue, fiveLongKey.secondValue)) {
                return false;
            } else if (!LongMath.equal(thirdValue, fiveLongKey.thirdValue)) {
                return false;
            } else if (!LongMath.equal(fourthValue, fiveLongKey.fourthValue)) {
                return false;
            } else {
                return LongMath.equal(fifthValue, fiveLongKey.fifthValue);
            }
        }
    }

    @Override
    public final int hashCode() {
        // firstValue's hash is multiplied by 31, then second, third and fourth are folded in
        // through LongHashCombiner with factor 31, and fifth's hash is added last. Keep equals and
        // hashCode covering the same fields.
        return LongHashCombiner.combine(fourthValue, LongHashCombiner.combine(thirdValue, LongHashCombiner.combine(secondValue, LongHasher.hash(firstValue) * 31, 31), 31), 31) + LongHasher.hash(fifthValue);
    }
}
