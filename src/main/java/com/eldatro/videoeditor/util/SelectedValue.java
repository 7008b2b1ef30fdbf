/*
 * Five constants with no fields or methods, with ordinals 0 to 4.
 */
package com.eldatro.videoeditor.util;

/**
 * Which strip the editor's bottom panel shows.
 */
public enum SelectedValue {
    ANIM, TEXT, EMOJI, SPEED, MUSIC
}
