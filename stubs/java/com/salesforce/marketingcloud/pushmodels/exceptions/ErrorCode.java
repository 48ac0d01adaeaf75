// Stand-in for the marketing-cloud SDK's push error codes (the SDK is not served by any public
// registry): the codes the tree's exceptions pass.
package com.salesforce.marketingcloud.pushmodels.exceptions;

public enum ErrorCode {
    MISSING_FIELD,
    BAD_MEDIA,
    UNKNOWN_ERROR,
    INVALID_JSON,
    INVALID_COMPRESSION,
    UNSUPPORTED_TYPE
}
