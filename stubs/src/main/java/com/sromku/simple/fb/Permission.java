// Stand-in for Simple Facebook's Permission (com.sromku.simple.fb, not served): a type only.
package com.sromku.simple.fb;

public class Permission {
}
