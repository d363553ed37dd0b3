// Stand-in for Crashlytics' record value type (outside code, not served): i holds one by key.
package com.crashlytics.android;

class p {
}
