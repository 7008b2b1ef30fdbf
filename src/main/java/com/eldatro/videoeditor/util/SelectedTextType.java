/*
 * Four constants with no fields or methods, with ordinals 0 to 3.
 */
package com.eldatro.videoeditor.util;

/**
 * Which text tool the text panel shows.
 */
public enum SelectedTextType {
    FORMATER, FONT, COLOR, SHADOW
}
