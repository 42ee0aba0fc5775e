/*
 * Stand-in for the ImageProvider library's ImageSource, written from the app's callers: where
 * ImageProvider.getImage takes the picture from.
 */
package com.ablanco.imageprovider;

public enum ImageSource {
    CAMERA,
    GALLERY
}
