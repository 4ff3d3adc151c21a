/*
 * Value of four longs compared field by field through LongMath.equal, stopping at the first
 * mismatch, with a hashCode built from the same four fields.
 */
package unnamed;

public final class LongQuad {
    public final long firstValue;
    public final long secondValue;
    public final long thirdValue;
    public final long fourthValue;

    public LongQuad(long firstValue, long secondValue, long thirdValue, long fourthValue) {
        this.firstValue = firstValue;
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        } else if (object == null || !(object instanceof LongQuad)) {
            return false;
        } else {
            LongQuad longQuad = (LongQuad) object;
            if (!LongMath.equal(firstValue, longQuad.firstValue)) {
                return false;
            } else if (!LongMath.equal(secondValue, longQuad.secondValue)) {
                return false;
            } else if (!LongMath.equal(thirdValue, longQuad.thirdValue)) {
                return false;
            } else {
                return LongMath.equal(fourthValue, longQuad.fourthValue);
            }
        }
    }

    @Override
    public final int hashCode() {
        // firstValue's hash times 31 is folded with second and third through LongHashCombiner with
        // factor 31, then fourth's hash is added.
        return LongHashCombiner.combine(thirdValue, LongHashCombiner.combine(secondValue, LongHasher.hash(firstValue) * 31, 31), 31) + LongHasher.hash(fourthValue);
    }
}
