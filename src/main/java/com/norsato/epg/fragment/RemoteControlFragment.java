/*
 * Empty BaseFragment subclass with no views or behaviour of its own.
 */
package com.norsato.epg.fragment;

public class RemoteControlFragment extends BaseFragment {
}
