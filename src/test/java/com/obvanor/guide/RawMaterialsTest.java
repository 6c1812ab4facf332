/*
 * Turns lists of wanted items into the raw items RawMaterials.of says to gather, with items taken
 * from the game's registry, and compares each result as an id-to-count map.
 */
package com.obvanor.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import org.junit.jupiter.api.Test;

class RawMaterialsTest {
    /**
     * Looks an id up in the default (minecraft) namespace of the item registry.
     */
    private static Item item(String id) { return BuiltInRegistries.ITEM.getValue(Identifier.withDefaultNamespace(id)); }

    /**
     * Collectors.toMap throws on a repeated key, so each raw id must come back from
     * RawMaterials.of only once for these maps to build.
     */
    private static Map<String, Integer> raw(Materials.Need... needs) {
        return RawMaterials.of(List.of(needs)).stream()
            .collect(Collectors.toMap(RawMaterials.Raw::id, RawMaterials.Raw::count));
    }

    @Test
    void stairsBreakDownThroughPlanksToLogsInWholeBatches() {
        // 8 stairs = 2 batches of 6 planks = 12 planks = 3 batches of 1 log
        assertEquals(Map.of("spruce_log", 3), raw(new Materials.Need(item("spruce_stairs"), 8, 0)));
    }

    @Test
    void sharedIngredientsAreSummedBeforeTheyAreBrokenDown() {
        // 1 stairs batch (6 planks) + 2 planks = 8 planks = 2 logs, not 2 + 1 rounded apart
        assertEquals(Map.of("spruce_log", 2),
            raw(new Materials.Need(item("spruce_stairs"), 4, 0), new Materials.Need(item("spruce_planks"), 2, 0)));
    }

    @Test
    void aRecolourRecipeIsPassedOverForTheBaseOne() {
        // light_blue_bed's first recipe is white_bed + light_blue_dye; the one from wool and planks is wanted
        assertEquals(Map.of("light_blue_wool", 3, "any_log", 1), raw(new Materials.Need(item("light_blue_bed"), 1, 0)));
    }

    @Test
    void rawItemsAndSmeltedItemsStop() {
        // The ingot stays an ingot, while 2 glass become 2 sand, one each.
        assertEquals(Map.of("iron_ingot", 1, "sand", 2),
            raw(new Materials.Need(item("iron_ingot"), 1, 0), new Materials.Need(item("glass"), 2, 0)));
    }
}
