/*
 * Lists the supported languages. Each constant pairs a display name with a texture string, and its
 * translation file name is derived from the constant's own name.
 */
package ixvifen.betterWereWolf.lang;

// Langues supportées. Chaque langue correspond à un fichier de traduction {nom}.yml
public enum Language {

    /**
     * The texture string is stored exactly as given and handed back by getTextureValue.
     */
    EN("English",
        "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNTI1MDRlY2Q2ZDBhNjFiMzJhNDE5ZjIwOGFmNzZlZWJiMTllOWJjNDBmODViMDZiZmFiZGJlNTFhZWQ0M2RlIn19fQ=="),
    FR("Français",
        "eyJ0ZXh0dXJlcyI6eyJTS0lOIjp7InVybCI6Imh0dHA6Ly90ZXh0dXJlcy5taW5lY3JhZnQubmV0L3RleHR1cmUvNjkwMzM0OWZhNDViZGQ4NzEyNmQ5Y2QzYzZjMGFiYmE3ZGJkNmY1NmZiOGQ3ODcwMTg3M2ExZTdjOGVlMzNjZiJ9fX0=");

    private final String displayName;
    private final String textureValue;

    Language(String displayName, String textureValue) {
        this.displayName = displayName;
        this.textureValue = textureValue;
    }

    public String getDisplayName() { return displayName; }

    public String getTextureValue() { return textureValue; }

    // Nom du fichier de traduction
    public String getFileName() { return name().toLowerCase() + ".yml"; }
}
