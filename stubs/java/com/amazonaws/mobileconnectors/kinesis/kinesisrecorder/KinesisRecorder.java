// Stand-in for the AWS Kinesis recorder (aws-android-sdk-kinesis's KinesisRecorder is not served on
// Maven Central): the constructor and the calls the app makes. Records are kept as files under the
// recorder's directory, one folder a stream; there is no network here, so submitAllRecords sends
// nothing and the records stay stored.
package com.amazonaws.mobileconnectors.kinesis.kinesisrecorder;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.regions.Regions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class KinesisRecorder {
    private final File directory;

    public KinesisRecorder(File directory, Regions region, AWSCredentialsProvider credentialsProvider) {
        if (directory == null || region == null || credentialsProvider == null) {
            throw new IllegalArgumentException("directory, region and credentialsProvider must not be null");
        }
        this.directory = directory;
    }

    /** Stores one record for the stream. */
    public void saveRecord(byte[] data, String streamName) {
        File stream = new File(directory, streamName);
        if (!stream.isDirectory() && !stream.mkdirs()) {
            throw new AmazonClientException("cannot create " + stream);
        }
        File record = new File(stream, System.nanoTime() + ".rec");
        try (FileOutputStream out = new FileOutputStream(record)) {
            out.write(data);
        } catch (IOException e) {
            throw new AmazonClientException("cannot store record", e);
        }
    }

    /** No Kinesis endpoint is reachable here: nothing is sent and the stored records stay. */
    public void submitAllRecords() {
    }
}
