// Stand-in for the purchase SDK's Google Play store (io.fenteno.google): never connected here.
package io.fenteno.google

class GoogleStore
