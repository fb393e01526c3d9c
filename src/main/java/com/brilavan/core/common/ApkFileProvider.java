/*
 * A FileProvider subclass that adds no behaviour of its own.
 */
package com.brilavan.core.common;

import androidx.core.content.FileProvider;

public class ApkFileProvider extends FileProvider {

}
