/*
 * Checks that PolyglotMixinPlugin names one bridge per metadata entry in order. It also checks
 * that MixinEntry.parseMetadata drops an entry without an export and defaults index and ordinal to
 * -1.
 */
package dev.elide.lang.minecraft;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class PolyglotMixinPluginTest {

  @Test
  void getMixinsNamesTheBridgeOfEachMetadataEntry() {
    PolyglotMixinPlugin plugin = new PolyglotMixinPlugin();
    // onLoad takes the bridge package, and getMixins then names each class relative to it.
    plugin.onLoad("dev.elide.lang.minecraft.polyglot.bridge");

    assertEquals(List.of("Camera_warp_fov", "LightmapRenderStateExtractor_lift_night_vision",
        "LevelRenderer_run_sense_effect", "GameRenderer_spideysenses_setPostEffect",
        "PostChain_spideysenses_passes", "PostPass_spideysenses_customUniforms"), plugin.getMixins());
  }

  @Test
  void parseMetadataDropsAnEntryLackingARequiredKeyAndDefaultsIndexAndOrdinal() {
    // The second entry lacks export and is dropped, while the third lacks method and at and is
    // kept, so those two keys are optional.
    String json = "[{\"type\": \"inject\", \"target\": \"a.B\", \"method\": \"run\", \"at\": \"HEAD\","
        + " \"lang\": \"python\", \"script\": \"s.py\", \"export\": \"first\"},"
        + " {\"type\": \"inject\", \"target\": \"a.B\", \"lang\": \"python\", \"script\": \"s.py\"},"
        + " {\"type\": \"modify_arg\", \"target\": \"a.B\", \"lang\": \"python\", \"script\": \"s.py\","
        + " \"export\": \"second\", \"index\": 2}]";

    List<MixinEntry> entries = MixinEntry.parseMetadata(json);

    assertEquals(2, entries.size());
    MixinEntry first = entries.get(0);
    // Absent index and ordinal both default to -1.
    assertEquals("first run HEAD -1 -1", first.export + " " + first.method + " " + first.at + " " + first.index + " " + first.ordinal);
    // An index that is given is kept, while the ordinal still defaults.
    assertEquals("second 2 -1", entries.get(1).export + " " + entries.get(1).index + " " + entries.get(1).ordinal);
  }
}
