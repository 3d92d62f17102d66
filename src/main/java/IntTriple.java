/**
 * Holds three integer values set together at construction.
 */
public class IntTriple {

    int firstValue;
    int secondValue;
    int thirdValue;

    public IntTriple(int a, int b, int c) {
        this.firstValue = a;
        this.secondValue = b;
        this.thirdValue = c;
    }
}
