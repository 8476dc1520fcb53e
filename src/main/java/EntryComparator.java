/*
 * Compares two RMS record byte arrays by reading the first modified-UTF string from each through a
 * DataInputStream. The sign of String.compareTo is then mapped onto the RecordComparator
 * constants.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.rms.RecordComparator;

// Orders records by their leading UTF string, in descending order.
public final class EntryComparator implements RecordComparator
{
    public int compare(byte[] firstRecord, byte[] secondRecord) {
        try {
            ByteArrayInputStream firstBytesIn = new ByteArrayInputStream(firstRecord);
            DataInputStream firstIn = new DataInputStream(firstBytesIn);
            ByteArrayInputStream secondBytesIn = new ByteArrayInputStream(secondRecord);
            DataInputStream secondIn = new DataInputStream(secondBytesIn);

            // A positive result maps to PRECEDES, so larger strings sort first; for example, "abd"
            // against "abc" gives a positive result, and "abd" is placed ahead of "abc".
            int intResult = new String(firstIn.readUTF()).compareTo(new String(secondIn.readUTF()));
            if (intResult == 0) 
            {
                return 0;
            } 
            else if (intResult > 0)
            {
                return RecordComparator.PRECEDES;
            }
            else if (intResult < 0)
            {
                return RecordComparator.FOLLOWS;
            } 
            else 
            {
                return RecordComparator.EQUIVALENT;
            }

        } catch (Exception e) {
            // A record that is too short or malformed for readUTF throws, and the pair is then
            // reported as equivalent rather than failing the enumeration.
            return RecordComparator.EQUIVALENT;
        }
    }
}
