// Stand-in for an opaque SDK data type that ErrorSink's lists carry.
package com.appsflyer;

public class p_2 {
}
