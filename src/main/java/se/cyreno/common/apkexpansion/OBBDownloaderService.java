package se.cyreno.common.apkexpansion;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

// Your application must have a subclass of the DownloaderService to handle both your download
// and alarm receiver
public class OBBDownloaderService extends DownloaderService
{
    /**
     * A fixed byte array, returned as-is by getSALT.
     */
    public static final byte[] SALT = new byte[]
                   { 1, 2, 3, 4, 5, 6, 7, 8,
                    9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };

    @Override
    public String getPublicKey()
	{
        // Reads the activity's static key, which must be assigned before the service asks for it.
        return OBBDownloaderActivity.LVL_KEY;
    }

    @Override
    public byte[] getSALT()
	{
        return SALT;
    }

    @Override
    public String getAlarmReceiverClassName()
	{
        return OBBAlarmReceiver.class.getName();
    }
}
