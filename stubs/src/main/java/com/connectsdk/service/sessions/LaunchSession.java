// Stand-in for Connect SDK's LaunchSession (com.connectsdk, not served): an app or media launch.
package com.connectsdk.service.sessions;

public class LaunchSession {
}
