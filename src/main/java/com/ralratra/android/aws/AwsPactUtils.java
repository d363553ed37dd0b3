/*
 * Builds one Cognito credentials provider, one S3 client and one TransferUtility, each created on
 * its first request and then cached in a static field. Calls chain getTransferUtility, then
 * getS3Client, then getCredentialsProvider, and each step passes the application context so the
 * cached objects keep no shorter-lived context. The COGNITO_URL_SETTING and S3_URL_SETTING system
 * properties redirect Cognito and S3 to other endpoints. They are read only while the matching
 * object is still unbuilt, so setting them after the first call changes nothing.
 */
package com.ralratra.android.aws;

import android.content.Context;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;

public class AwsPactUtils {

    /**
     * Outside production these settings point Cognito and S3 at a server on this machine.
     */
    public static final String COGNITO_URL_SETTING = "pact.cognito.url";
    public static final String S3_URL_SETTING = "pact.s3.url";

    private static CognitoCachingCredentialsProvider credentialsProvider;
    private static AmazonS3Client s3Client;
    private static TransferUtility transferUtility;

    private static CognitoCachingCredentialsProvider getCredentialsProvider(Context context) {
        String cognitoUrl = System.getProperty(COGNITO_URL_SETTING);
        // With the Cognito URL property set, an identity client using anonymous credentials is
        // pointed at that URL and handed to the provider. Otherwise the provider talks to the
        // us-east-1 region. Neither branch runs once a provider is cached.
        if (credentialsProvider == null && cognitoUrl != null) {
            AmazonCognitoIdentityClient identityClient = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials(), new ClientConfiguration());
            identityClient.setEndpoint(cognitoUrl);
            credentialsProvider = new CognitoCachingCredentialsProvider(context.getApplicationContext(), null,
                    "YOUR_COGNITO_IDENTITY_POOL_ID", null, null, identityClient, null);
        } else if (credentialsProvider == null) {
            credentialsProvider = new CognitoCachingCredentialsProvider(
                    context.getApplicationContext(),
                    "YOUR_COGNITO_IDENTITY_POOL_ID", // Identity Pool ID
                    Regions.US_EAST_1); // Region
        }
        return credentialsProvider;
    }

    public static AmazonS3Client getS3Client(Context context) {
        if (s3Client == null) {
            s3Client = new AmazonS3Client(getCredentialsProvider(context.getApplicationContext()));
            String s3Url = System.getProperty(S3_URL_SETTING);
            if (s3Url != null) {
                s3Client.setEndpoint(s3Url);
                // Path-style access puts the bucket name in the URL path instead of the host name,
                // so a single custom host can serve every bucket.
                s3Client.setS3ClientOptions(new S3ClientOptions().withPathStyleAccess(true));
            }
        }
        return s3Client;
    }

    public static TransferUtility getTransferUtility(Context context) {
        // Wraps the same cached S3 client, so queued transfers and direct putObject calls share
        // one set of credentials and one endpoint.
        if (transferUtility == null)
            transferUtility = new TransferUtility(getS3Client(context.getApplicationContext()), context.getApplicationContext());
        return transferUtility;
    }
}
