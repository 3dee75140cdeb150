package com.pelsanex.media.manager.ruler;

/**
 * A play order rule, passed to PlayManager.Callback.onPlayRuleChanged.
 */
public interface Rule {
}
