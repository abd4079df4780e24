package unnamed;

public final class MathUtil {
    /**
     * Approximates the angle of the point (x, y) in radians, across all four quadrants
     */
    public static float atan2(float y, float x) {
        float angle;
        // (0,0) returns 0, not an undefined angle.
        if (y == 0.0f && x == 0.0f) {
            angle = 0.0f;
        } else if (x > 0.0f) {
            angle = (float) atan(y / x);
        } else if (x < 0.0f) {
            if (y < 0.0f) {
                // Results lie in (-pi, pi]. For (-1,-1) this gives -(pi - 0.781) = -2.36.
                angle = (float) -(Math.PI - atan(y / x));
            } else {
                angle = (float) (Math.PI - atan(-y / x));
            }
        } else {
            if (y < 0.0f) {
                angle = -1.5707964f;
            } else {
                angle = 1.5707964f;
            }
        }
        return angle;
    }
    /**
     * Approximates the arc tangent of a value
     */
    public static float atan(float x) {
        float result;
        if (abs(x) <= 1) {
            // Approximates atan as x/(1+0.28x^2). atan(1) gives 1/1.28 = 0.781, against 0.785
            // exactly.
            result = x / (1 + 0.28f * (x * x));
        } else {
            // Uses pi/2 - atan(1/x). For x < -1, subtracting pi brings the result back into
            // (-pi/2, 0): x = -2 gives -1.104.
            result = 1.5707964f - x / (x * x + 0.28f);
            if (x < -1) {
                result = result - 3.1415927f;
            }
        }
        return result;
    }

    /**
     * Returns the absolute value of a number
     * 
     */
    public static float abs(float x) {
        if (x > 0.0) {
            return x;
        } else {
            return 0.0f - x;
        }
    }
}
