package com.garviria.renrenex.cutout.data

import com.amazonaws.auth.AWSCredentials
import com.amazonaws.auth.AWSCredentialsProvider
import com.amazonaws.auth.BasicAWSCredentials

/**
 * The model bucket's credentials, read from the downloader's native key library on each request.
 */
class S3CredentialsProvider(private val downloader: S3ModelDownloader) : AWSCredentialsProvider {

    override fun getCredentials(): AWSCredentials =
        BasicAWSCredentials(downloader.getAWSAccessKeyId(), downloader.getAWSSecretKey())

    override fun refresh() {
    }
}
