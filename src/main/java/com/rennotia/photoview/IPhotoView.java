/*
 * Declares an interface with no methods for photo views.
 */
package com.rennotia.photoview;

public interface IPhotoView {
}
