package org.citydb.textureAtlas; public class TextureAtlasCreator {}
