/*
 * Immutable value holding a salary maximum, minimum and median as ints, with equality, hashing and
 * text all built from the three fields.
 */
package salary;

public final class SalaryAverageRange {
    private final int averageSalaryMax;

    private final int averageSalaryMin;

    private final int averageSalaryMedian;

    /**
     * Arguments go in max, min, median order; the values are stored as given, with no check that
     * min <= median <= max.
     */
    public SalaryAverageRange(int averageSalaryMax, int averageSalaryMin, int averageSalaryMedian) {
        this.averageSalaryMax = averageSalaryMax;
        this.averageSalaryMin = averageSalaryMin;
        this.averageSalaryMedian = averageSalaryMedian;
    }

    public final int getAverageSalaryMax() {
        return averageSalaryMax;
    }

    public final int getAverageSalaryMedian() {
        return averageSalaryMedian;
    }

    public final int getAverageSalaryMin() {
        return averageSalaryMin;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // instanceof also rejects null, and because the class is final no subclass can make equals
        // asymmetric.
        if (!(other instanceof SalaryAverageRange)) {
            return false;
        }
        SalaryAverageRange otherObj = (SalaryAverageRange) other;
        if (averageSalaryMax != otherObj.averageSalaryMax) {
            return false;
        }
        if (averageSalaryMin != otherObj.averageSalaryMin) {
            return false;
        }
        return averageSalaryMedian == otherObj.averageSalaryMedian;
    }

    @Override
    public int hashCode() {
        // Integer.hashCode returns the int itself, so max=5, min=3, median=4 gives (5*31+3)*31+4 =
        // 4902; large values simply wrap on overflow.
        int result = Integer.hashCode(averageSalaryMax);
        result = result * 31 + Integer.hashCode(averageSalaryMin);
        result = result * 31 + Integer.hashCode(averageSalaryMedian);
        return result;
    }

    @Override
    public String toString() {
        return "SalaryAverageRage(averageSalaryMax=" + averageSalaryMax + ", averageSalaryMin=" + averageSalaryMin + ", averageSalaryMedian=" + averageSalaryMedian + ")";
    }
}
