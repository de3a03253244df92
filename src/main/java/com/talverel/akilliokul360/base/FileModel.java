/*
 * Serializable holder for a File together with two strings, file_title and file_hash.
 */
package com.talverel.akilliokul360.base;

import java.io.File;
import java.io.Serializable;

public class FileModel implements Serializable {

    public String file_title;
    public String file_hash;
    public File file;
}
