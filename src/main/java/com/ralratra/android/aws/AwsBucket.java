/*
 * Lists the S3 buckets that uploads can target. Each constant holds a bucket name and a flag that
 * says whether uploads ask for server-side encryption, and callers read both through getBucket and
 * usesServerSideEncryption.
 */
package com.ralratra.android.aws;

import com.ralratra.android.constants.AppConstants;

public enum AwsBucket {
    SOCIAL_BUCKET("gympact-social-test", false),
    VEGGIE_BUCKET("gympact-photo-verify-2", false),
    /**
     * Copies SOCIAL_BUCKET's name and encryption flag through the copy constructor. This works
     * only because SOCIAL_BUCKET is declared first, so it is already constructed when this
     * constant is built.
     */
    PROFILE_BUCKET(SOCIAL_BUCKET),
    /**
     * Stores a null name with encryption on, and overrides getBucket to choose the name from
     * AppConstants.APP_MODE. Any mode other than STAGING or PRODUCTION gets the test bucket.
     */
    CLAIMS_BUCKET(null,true) {
        @Override
        public String getBucket() {
            String bucket;

            switch (AppConstants.APP_MODE){
                case STAGING:
                    bucket = "pact-health-staging";
                    break;
                case PRODUCTION:
                    bucket = "pact-health";
                    break;
                default:
                    bucket = "pact-health-test";
                    break;
            }
            return bucket;
        }
    };

    private final String bucketName;
    private final boolean serverSideEncryption;

    AwsBucket (String bucketName, boolean serverSideEncryption ){
        this.bucketName = bucketName;
        this.serverSideEncryption = serverSideEncryption;
    }
    AwsBucket (AwsBucket other){
        this(other.bucketName,other.serverSideEncryption);
    }

    public String getBucket(){
        return this.bucketName;
    }

    public boolean usesServerSideEncryption(){
        return this.serverSideEncryption;
    }
}
