/*
 * Callbacks run when a sticky DVM proxy is bound to or unbound from a session.
 */
package com.torberex.gas.swsproxy;

interface StickyDVMListener {

  void onSessionStarted(StickyDVMProxy p);
  void onSessionExpired(StickyDVMProxy p);
 
}
