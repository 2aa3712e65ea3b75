// Stand-in for the Facebook SDK's NativeProtocol: the request code of the SDK's dialogs.
package com.facebook.internal;

public final class NativeProtocol
{
    public static final int DIALOG_REQUEST_CODE = 0xfacf;
}
