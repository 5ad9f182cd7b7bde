package org.citydb.textureAtlas.model; public class TextureImagesInfo {}
