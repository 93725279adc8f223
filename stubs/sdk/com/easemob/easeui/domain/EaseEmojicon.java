package com.easemob.easeui.domain;

/**
 * Stand-in for EaseUI's EaseEmojicon: not the real kit; the type of a big expression, no members.
 */
public class EaseEmojicon {
}
