/*
 * Circular float array of fixed length: add writes at end and wraps, next moves the start forward,
 * and get reads relative to that start, wrapping modulo the length.
 */
package honk.x2.modding.views;

class RingBuffer
{
    float[] values;
    int begin = 0;
    int end = 0;
    
    public RingBuffer(int length)
    {
        values = new float[length];
    }
    
    public int size()
    {
        return values.length;
    }
    
    public void add(float value)
    {
        values[end] = value;
        end = (end + 1) % values.length;
    }
    
    public float get(int index)
    {
        int realIndex = (begin + index) % values.length;
        return values[realIndex];
    }
    
    public void next()
    {
        begin = (begin + 1) % values.length;
    }
}
