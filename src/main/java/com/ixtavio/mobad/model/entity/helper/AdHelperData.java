package com.ixtavio.mobad.model.entity.helper;

import com.ixtavio.mobad.model.data.AdData;
import com.ixtavio.mobad.model.data.AdItemData;
import com.ixtavio.mobad.model.data.MaterialData;
import com.ixtavio.mobad.model.data.MaterialFileData;

/** The pieces of one ad that a splash is built from. */
public class AdHelperData {
    public AdData adData;
    public AdItemData adItemData;
    public MaterialData materialData;
    public MaterialFileData videoFile;
}
