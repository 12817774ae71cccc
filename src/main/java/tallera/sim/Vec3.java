package tallera.sim;

/**
 * Mutable float 3-vector in sim space (z up). Every method returns a new vector and leaves this
 * one alone, except addLocal, which changes this vector in place.
 */
public final class Vec3 {
    public float x, y, z;

    public Vec3() {
    }

    public Vec3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Vec3 copy() {
        return new Vec3(x, y, z);
    }

    public Vec3 add(Vec3 o) {
        return new Vec3(x + o.x, y + o.y, z + o.z);
    }

    public Vec3 sub(Vec3 o) {
        return new Vec3(x - o.x, y - o.y, z - o.z);
    }

    public Vec3 mul(float s) {
        return new Vec3(x * s, y * s, z * s);
    }

    public Vec3 neg() {
        return new Vec3(-x, -y, -z);
    }

    /** Adds o to this vector in place and returns this vector. */
    public Vec3 addLocal(Vec3 o) {
        x += o.x;
        y += o.y;
        z += o.z;
        return this;
    }

    public float dot(Vec3 o) {
        return x * o.x + y * o.y + z * o.z;
    }

    public float length() {
        return FMath.sqrt(x * x + y * y + z * z);
    }

    /**
     * Returns a new unit vector. A zero, near-zero or non-finite input gives the zero vector, never
     * NaN, so callers can refuse a direction by checking length() &lt; 0.5.
     */
    public Vec3 normalized() {
        float len = length();
        if (!(len > 1.0e-6f) || Float.isInfinite(len)) {
            return new Vec3();
        }
        return mul(1f / len);
    }

    @Override public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}
