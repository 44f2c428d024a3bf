// Stand-in for the gag annotation library's @Magic (not served here): a marker with no effect.
package com.google.gag.annotation.remark;

public @interface Magic {
}
