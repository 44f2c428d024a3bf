// Stand-in for the gag annotation library's @Win (not served here): a marker with no effect.
package com.google.gag.annotation.remark;

public @interface Win {
}
