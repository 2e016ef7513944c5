// Stand-in for the Kiip rewards SDK (a reward service, not rebuilt): only the members this tree calls.
package me.lorlato.sdk;

public class KiipFragmentCompat extends KiipFragment {
}
