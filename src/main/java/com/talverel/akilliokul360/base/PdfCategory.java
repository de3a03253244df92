package com.talverel.akilliokul360.base;

/**
 * Holds a PDF category's id, title and description as public fields, with no behaviour.
 */
public class PdfCategory {

    public int cat_id;
    public String cat_title;
    public String cat_description;

}
