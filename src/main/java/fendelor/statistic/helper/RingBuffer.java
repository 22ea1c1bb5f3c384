package fendelor.statistic.helper;

/**
 * Simple fixed-size ring buffer of integers. Values are stored scaled by
 * SCALE, and running sums are kept to calculate mean and deviation quickly.
 */
public class RingBuffer {
    private int[] mWindow = null;
    /**
     * Values are kept as int times 100, which holds two decimals. Larger values overflow the int
     * at about 21 million.
     */
    private static final int SCALE = 100;
    private int mWindowSize = 0;
    private int mElementPointer = 0;
    private int mElementCount = 0;
    private int mElementLast = 0;
    private long mSumX = 0;
    private long mSumXX = 0;

    /** Creates a ringbuffer with the passed capacity. */
    public RingBuffer(int _capacity) {
        mWindowSize = _capacity;
        mWindow = new int[_capacity];
        for (int i = 0; i < mWindowSize; i++) {
            mWindow[i] = 0;
        }
    }

    /** Returns the number of elements stored in the ringbuffer. */
    public int size() {
        return mElementCount;
    }

    /** Returns true if the Ringbuffer is empty. */
    public boolean isEmpty() {
        return (mElementCount == 0);
    }

    /** Returns true if the Ringbuffer itself is full. */
    public boolean isFull() {
        return (mElementCount == mWindowSize);
    }

    /** Inserts an new element. */
    public void insertElement(int _value) {
        insertInt(_value * SCALE);
    }

    /** Inserts an new element. */
    public void insertElement(float _value) {
        // The cast truncates toward zero, so 12.345f is stored as 1234.
        insertInt((int) (_value * SCALE));
    }

    /**
     * This function calculates the deviation of the values stored in the
     * buffer.
     */
    public int calcDeviation() {
        // This is the sample deviation (divided by n-1) computed from the running sums. It is 0
        // with fewer than two elements. The int version truncates the result to whole units.
        return (mElementCount > 1 ? (int) (Math.sqrt((mSumXX - (pow2(mSumX) / mElementCount))
                / (mElementCount - 1)) / SCALE) : 0);
    }

    /**
     * This function calculates the deviation of the values stored in the
     * buffer.
     */
    public float calcDeviationFloat() {
        return (mElementCount > 1 ? (float) Math.sqrt((mSumXX - (pow2(mSumX) / mElementCount))
                / (mElementCount - 1)) / SCALE : 0.0f);
    }

    /**
     * This function calculates the mean of the values stored in the buffer.
     */
    public float calcMean() {
        // mSumX / mElementCount is long division, so the mean is cut to whole hundredths before
        // the float conversion. For example, a sum of 1001 over 2 elements gives 5.0.
        return (mElementCount > 0 ? ((float) (mSumX / mElementCount) / (float) SCALE)
                : 0.0f);
    }

    /**
     * This function calculates the mean of the values stored in the buffer.
     */
    public int calcMeanInt() {
        return (mElementCount > 0 ? (int) (mSumX / mElementCount / SCALE) : 0);
    }

    /**
     * Deletes all elements in the ring buffer and resets all functions to their
     * initial values.
     */
    public void deleteElements() {
        // Array slots are not cleared. With the count at 0, insertInt overwrites slots without
        // subtracting them from the sums.
        mElementCount = 0;
        mElementPointer = 0;
        mElementLast = 0;
        mSumX = 0;
        mSumXX = 0;
    }

    /** Returns the latest inserted element. */
    public int getLatestElement() {
        return (mWindow[mElementLast] / SCALE);
    }

    /** Inserts a int element. */
    private void insertInt(int _value) {
        // Once the buffer is full, the oldest slot (at mElementPointer) is overwritten, so its
        // value leaves both sums before the new one is added.
        if (mElementCount != mWindowSize) mElementCount++;
        else {
            mSumX -= mWindow[mElementPointer];
            mSumXX -= pow2(mWindow[mElementPointer]);
        }
        mWindow[mElementPointer] = _value;
        mSumX += _value;
        mSumXX += pow2(_value);
        mElementLast = mElementPointer;
        mElementPointer++;
        if (mElementPointer == mWindowSize) mElementPointer = 0;
    }

    /**
     * Squares are taken in long so that squaring a scaled int cannot overflow.
     */
    private long pow2(long _base) {
        return (_base * _base);
    }
}
