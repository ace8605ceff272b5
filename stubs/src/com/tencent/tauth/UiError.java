// Stand-in for the QQ SDK (com.tencent.tauth.UiError): the error handed to IUiListener.onError
// (the app reads none of its details).
package com.tencent.tauth;

/**
 * Empty here; the SDK's UiError carries errorCode, errorMessage and errorDetail.
 */
public class UiError {
}
