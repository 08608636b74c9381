// Stand-in for the Paper server (stubs/): written for BetterWereWolf from its calls, not the real Paper API.
package com.destroystokyo.paper.profile;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** A player's identity and properties; the "textures" property is his skin. */
public class PlayerProfile {
    private final UUID id;
    private final String name;
    private final Map<String, ProfileProperty> properties = new LinkedHashMap<>();

    public PlayerProfile(UUID id, String name) { this.id = id; this.name = name; }

    public UUID getId() { return id; }
    public Collection<ProfileProperty> getProperties() { return properties.values(); }
    public void setProperty(ProfileProperty property) { properties.put(property.getName(), property); }
    public boolean removeProperty(String property) { return properties.remove(property) != null; }

    public PlayerProfile copy() {
        PlayerProfile p = new PlayerProfile(id, name);
        p.properties.putAll(properties);
        return p;
    }
}
