/**
 * Stand-in for EaseUI's EaseEmojicon: not the real kit; the type of a big expression, no members.
 */
package com.easemob.easeui.domain;

public class EaseEmojicon {
}
