/*
 * Groups cloud failures under one sealed RuntimeException, so a when over them can be exhaustive
 * while callers can still catch them as unchecked exceptions. The URL-bearing cases put the asset
 * URL in the message, the parameterless ones carry a null message, and NotLoggedInError is a
 * single shared object.
 */
package com.garviria.renrenex.cloud.repo

sealed class CloudStorageErrors(msg: String?) : RuntimeException(msg) {
    object NotLoggedInError : CloudStorageErrors("need to login before using cloud related functions")

    class AlreadyUploadedError(assetUrl: String) : CloudStorageErrors("asset already uploaded: $assetUrl")

    class InvalidAssetForUpload(assetUrl: String) : CloudStorageErrors("url: $assetUrl shouldn't be uploaded")

    class UploadUrlNotGeneratedError(assetUrl: String) : CloudStorageErrors("url not found in response for asset: $assetUrl")

    class MissingAssetError protected constructor() : CloudStorageErrors(null)

    class InvalidIdentityError protected constructor() : CloudStorageErrors(null)

    class CollageNotFoundError protected constructor() : CloudStorageErrors(null)

    class EmailNotVerifiedError protected constructor() : CloudStorageErrors(null)
}
