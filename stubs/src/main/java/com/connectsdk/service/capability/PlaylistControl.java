// Stand-in for Connect SDK's PlaylistControl capability (com.connectsdk, not served): a type only;
// the stand-in TV does not offer it.
package com.connectsdk.service.capability;

public interface PlaylistControl {
}
