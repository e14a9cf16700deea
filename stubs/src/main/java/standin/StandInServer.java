// Stand-in server, not Minecraft's or NeoForge's: it loads a mod the way NeoForge does and plays the
// game's part (one level, one player, at most one open container) from typed commands, one a line.
package standin;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.crafting.CraftingInput;
import net.minecraft.world.item.crafting.CustomRecipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.ItemStackedOnOtherEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.player.ItemEntityPickupEvent;
import net.neoforged.neoforge.event.entity.player.ItemTooltipEvent;
import net.neoforged.neoforge.event.entity.player.PlayerContainerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public class StandInServer {
    private final StringBuilder out = new StringBuilder();
    private final Map<String, String> lang = new HashMap<>();
    private final List<CustomRecipe> recipes = new ArrayList<>();
    private final Map<BlockPos, ContainerBlockEntity> containers = new HashMap<>();
    public final ServerLevel level = new ServerLevel();
    public final Player player = new Player(level) {
        @Override
        public void displayClientMessage(Component message, boolean actionBar) {
            println((actionBar ? "[action bar] " : "[chat] ") + show(message));
        }
    };

    /**
     * Loads the mod in NeoForge's order: construct it with its bus and container (then the
     * registry event), load its configs from workDir/config, post common setup and run the work it
     * enqueued, then read its lang file and its recipes.
     */
    public StandInServer(Path workDir, String modClass, String... otherMods) throws Exception {
        Class<?> modType = Class.forName(modClass);
        String modId = modType.getAnnotation(Mod.class).value();
        Set<String> loaded = new HashSet<>(Arrays.asList(otherMods));
        loaded.add(modId);
        ModList.setLoaded(loaded);
        // The fixed item and block tables go into their registries before any mod code runs.
        Objects.requireNonNull(Items.AIR);
        Objects.requireNonNull(Blocks.AIR);

        IEventBus modBus = BusBuilder.builder().build();
        ModContainer container = new ModContainer(modId);
        modType.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        modBus.post(new RegisterEvent());

        for (ModConfig config : container.getConfigs()) {
            Path file = workDir.resolve("config").resolve(config.fileName());
            if (Files.exists(file)) {
                try (Reader reader = Files.newBufferedReader(file)) {
                    config.spec().load(new TomlParser().parse(reader));
                }
            } else {
                // With no file, each value takes its default and no file is written, while
                // NeoForge writes a file of defaults. Every config type loads here at startup,
                // though NeoForge reads SERVER configs from the world's serverconfig folder when a
                // server starts.
                config.spec().load(Config.inMemory());
            }
        }

        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        setup.runEnqueuedWork();

        try (InputStream in = getClass().getClassLoader().getResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
            if (in != null) {
                JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject()
                        .entrySet().forEach(e -> lang.put(e.getKey(), e.getValue().getAsString()));
            }
        }
        // Only this mod's recipe folder is read, so craft never matches a vanilla recipe.
        loadRecipes("data/" + modId + "/recipe");
    }

    /** Each recipe file is decoded by the codec of the serializer that its type names. */
    private void loadRecipes(String folder) throws Exception {
        Enumeration<URL> urls = getClass().getClassLoader().getResources(folder);
        while (urls.hasMoreElements()) {
            URI uri = urls.nextElement().toURI();
            Path dir = uri.getScheme().equals("jar") ? FileSystems.newFileSystem(uri, Map.of()).getPath(folder) : Path.of(uri);
            try (Stream<Path> files = Files.list(dir)) {
                for (Path file : files.filter(f -> f.toString().endsWith(".json")).sorted().toList()) {
                    JsonObject json = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                    JsonElement type = json.get("type");
                    RecipeSerializer<?> serializer = type == null ? null
                            : BuiltInRegistries.RECIPE_SERIALIZER.get(ResourceLocation.parse(type.getAsString()));
                    if (serializer == null) {
                        println("unknown recipe type in " + file.getFileName());
                    } else {
                        recipes.add((CustomRecipe) serializer.codec().decode(json));
                    }
                }
            }
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length == 0) {
            System.err.println("usage: StandInServer <mod class> [ids of other loaded mods...]");
            System.exit(2);
        }
        StandInServer server = new StandInServer(Path.of(""), args[0], Arrays.copyOfRange(args, 1, args.length));
        System.out.print(server.takeOutput());
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            server.run(line);
            System.out.print(server.takeOutput());
            System.out.flush();
        }
    }

    /** Runs one typed command; an unknown command, item or slot prints an error. */
    public void run(String line) {
        String[] w = line.trim().split("\\s+");
        try {
            switch (w[0]) {
                case "" -> { }
                case "give" -> give(w[1], Integer.parseInt(w[2]));
                case "tick" -> tick(Integer.parseInt(w[1]));
                case "place" -> place(w[1], Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
                case "open" -> open(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]));
                case "put" -> put(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                case "take" -> take(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
                case "close" -> close();
                case "click" -> click(w[1], w[2]);
                case "craft" -> craft(w[1], w[2]);
                case "eat" -> eat(w[1]);
                case "tooltip" -> tooltip(w[1]);
                case "inv" -> inv();
                default -> println("error: unknown command " + w[0]);
            }
        } catch (RuntimeException e) {
            println("error: " + (e instanceof ArrayIndexOutOfBoundsException ? "missing argument" : e.getMessage()));
        }
    }

    /** What the server printed since the last call. */
    public String takeOutput() {
        String text = out.toString();
        out.setLength(0);
        return text;
    }

    public void give(String itemId, int count) {
        ItemStack stack = new ItemStack(item(itemId), count);
        // The item entity is never added to the level, and the stack is inserted whatever the
        // listeners do, while NeoForge lets a Pre listener deny the pickup.
        NeoForge.EVENT_BUS.post(new ItemEntityPickupEvent.Pre(player, new ItemEntity(level, stack)));
        insert(stack);
    }

    public void tick(int n) {
        for (int i = 0; i < n; i++) {
            level.setGameTime(level.getGameTime() + 1);
            player.tickCount++;
            // Only Post events are posted, the player's before the level's, while NeoForge also
            // posts the Pre events of both on each tick.
            NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
            NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(level));
        }
    }

    public void place(String blockId, int x, int y, int z) {
        Block block = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(blockId));
        if (block == Blocks.AIR) {
            throw new IllegalArgumentException("unknown block " + blockId);
        }
        BlockPos pos = new BlockPos(x, y, z);
        level.setBlock(pos, block.defaultBlockState());
        // Any registered block but air gets a 27-slot container here, while in the game only
        // container blocks get such a block entity.
        ContainerBlockEntity entity = new ContainerBlockEntity(pos);
        entity.setLevel(level);
        containers.put(pos, entity);
    }

    public void open(int x, int y, int z) {
        ContainerBlockEntity entity = containers.get(new BlockPos(x, y, z));
        if (entity == null) {
            throw new IllegalArgumentException("no container at " + x + " " + y + " " + z);
        }
        if (player.containerMenu != player.inventoryMenu) {
            close();
        }
        player.containerMenu = new ContainerMenu(entity, player.getInventory());
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Open(player, player.containerMenu));
    }

    public void put(int invSlot, int containerSlot) {
        move(slot(String.valueOf(invSlot)), slot("c" + containerSlot));
    }

    public void take(int containerSlot, int invSlot) {
        move(slot("c" + containerSlot), slot(String.valueOf(invSlot)));
    }

    public void close() {
        if (player.containerMenu == player.inventoryMenu) {
            throw new IllegalStateException("no container is open");
        }
        NeoForge.EVENT_BUS.post(new PlayerContainerEvent.Close(player, player.containerMenu));
        player.containerMenu = player.inventoryMenu;
    }

    /** The stack of one slot onto the cursor, a left click on another, and the cursor's rest back. */
    public void click(String fromSlot, String toSlot) {
        Slot source = slot(fromSlot);
        Slot target = slot(toSlot);
        ItemStack[] cursor = {filled(source)};
        source.set(ItemStack.EMPTY);
        SlotAccess carried = new SlotAccess() {
            @Override
            public ItemStack get() {
                return cursor[0];
            }

            @Override
            public boolean set(ItemStack stack) {
                cursor[0] = stack;
                return true;
            }
        };
        ItemStack onto = target.getItem();
        if (!NeoForge.EVENT_BUS.post(new ItemStackedOnOtherEvent(cursor[0], onto, target, ClickAction.PRIMARY, player, carried)).isCanceled()) {
            if (onto.isEmpty()) {
                target.set(cursor[0]);
                cursor[0] = ItemStack.EMPTY;
            } else if (ItemStack.isSameItemSameComponents(onto, cursor[0])) {
                int moved = Math.min(cursor[0].getCount(), onto.getMaxStackSize() - onto.getCount());
                onto.grow(moved);
                cursor[0].shrink(moved);
            } else {
                target.set(cursor[0]);
                cursor[0] = onto;
            }
        }
        // The cursor's rest goes back to the source slot, while in the game it stays on the
        // cursor. The swap or merge above also skips the target slot's own placement checks.
        source.set(cursor[0].isEmpty() ? ItemStack.EMPTY : cursor[0]);
    }

    /** Both stacks into a 2x2 grid; the first recipe that matches is crafted and taken. */
    public void craft(String slotA, String slotB) {
        Slot first = slot(slotA);
        Slot second = slot(slotB);
        CraftingGrid grid = new CraftingGrid();
        grid.setItem(0, filled(first));
        grid.setItem(1, filled(second));
        first.set(ItemStack.EMPTY);
        second.set(ItemStack.EMPTY);
        CraftingInput input = CraftingInput.of(grid.items);
        CustomRecipe recipe = recipes.stream().filter(r -> r.matches(input, level)).findFirst().orElse(null);
        if (recipe == null) {
            println("no recipe");
        }
        ItemStack result = recipe == null ? ItemStack.EMPTY : recipe.assemble(input, new HolderLookup.Provider() { });
        if (!result.isEmpty()) {
            NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, result, grid));
            // Each filled cell loses one item and nothing is left behind, unlike the game, which
            // also hands back a recipe's remaining items, such as an empty bucket.
            grid.items.stream().filter(stack -> !stack.isEmpty()).forEach(stack -> stack.shrink(1));
        }
        first.set(grid.getItem(0).isEmpty() ? ItemStack.EMPTY : grid.getItem(0));
        second.set(grid.getItem(1).isEmpty() ? ItemStack.EMPTY : grid.getItem(1));
        if (!result.isEmpty()) {
            // The result goes into the inventory, not onto the cursor as in the game.
            insert(result);
        }
    }

    public void eat(String slotName) {
        Slot slot = slot(slotName);
        ItemStack stack = filled(slot);
        if (!stack.has(DataComponents.FOOD)) {
            throw new IllegalArgumentException(id(stack) + " is not food");
        }
        if (NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Start(player, stack)).isCanceled()) {
            println("not eaten");
            return;
        }
        // Eating ends at once, with one item gone and no food restored, while the game takes
        // several ticks and posts the Tick, Stop or Finish events of the same use.
        stack.shrink(1);
        if (stack.isEmpty()) {
            slot.set(ItemStack.EMPTY);
        }
        println("ate one " + id(stack));
    }

    public void tooltip(String slotName) {
        ItemStack stack = filled(slot(slotName));
        List<Component> lines = new ArrayList<>(List.of(Component.literal(id(stack))));
        NeoForge.EVENT_BUS.post(new ItemTooltipEvent(stack, player, lines));
        lines.forEach(line -> println("  " + show(line)));
    }

    public void inv() {
        println("time " + level.getGameTime());
        for (int i = 0; i < 36; i++) {
            describe(String.valueOf(i), player.getInventory().getItem(i));
        }
        if (player.containerMenu instanceof ContainerMenu menu) {
            for (int i = 0; i < menu.getBlockEntity().getContainerSize(); i++) {
                describe("c" + i, menu.getBlockEntity().getItem(i));
            }
        }
    }

    private void describe(String slotName, ItemStack stack) {
        if (!stack.isEmpty()) {
            CustomData data = stack.get(DataComponents.CUSTOM_DATA);
            println("  " + slotName + " " + id(stack) + " x" + stack.getCount() + (data == null ? "" : " " + data));
        }
    }

    /** A number names an inventory slot (0-8 the hotbar); cN names slot N of the open container. */
    private Slot slot(String name) {
        boolean inContainer = name.startsWith("c");
        int index = Integer.parseInt(inContainer ? name.substring(1) : name);
        if (inContainer) {
            if (!(player.containerMenu instanceof ContainerMenu menu)) {
                throw new IllegalStateException("no container is open");
            }
            if (index < 0 || index >= menu.getBlockEntity().getContainerSize()) {
                throw new IllegalArgumentException("no slot " + name);
            }
            return menu.slots.get(index);
        }
        if (index < 0 || index >= player.getInventory().getContainerSize()) {
            throw new IllegalArgumentException("no slot " + name);
        }
        return new Slot(player.getInventory(), index);
    }

    private static ItemStack filled(Slot slot) {
        if (slot.getItem().isEmpty()) {
            throw new IllegalArgumentException("the slot is empty");
        }
        return slot.getItem();
    }

    private static void move(Slot from, Slot to) {
        ItemStack stack = filled(from);
        if (!to.getItem().isEmpty()) {
            throw new IllegalArgumentException("the target slot is taken");
        }
        to.set(stack);
        from.set(ItemStack.EMPTY);
    }

    /** Onto stacks of the same item and components first, then into the first empty slot. */
    private void insert(ItemStack stack) {
        List<ItemStack> items = player.getInventory().items;
        // All matching stacks are filled in inventory order before any empty slot, while the game
        // tries the selected hotbar slot and the offhand first.
        for (ItemStack held : items) {
            if (!held.isEmpty() && ItemStack.isSameItemSameComponents(held, stack)) {
                int moved = Math.min(stack.getCount(), held.getMaxStackSize() - held.getCount());
                held.grow(Math.max(0, moved));
                stack.shrink(Math.max(0, moved));
            }
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack);
                return;
            }
        }
        if (!stack.isEmpty()) {
            // No item entity is spawned for the rest, despite the message.
            println("inventory full: " + stack.getCount() + " " + id(stack) + " dropped");
        }
    }

    private static Item item(String itemId) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(itemId));
        if (item == Items.AIR) {
            throw new IllegalArgumentException("unknown item " + itemId);
        }
        return item;
    }

    private static String id(ItemStack stack) {
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /** A component as the game shows it: its text from the lang file, then its colour. */
    public String show(Component component) {
        String text = component.getText();
        if (component.isTranslatable()) {
            Object[] args = Arrays.stream(component.getArgs()).map(String::valueOf).toArray();
            // String.format fills the lang patterns and reads more specifiers than the game's %s
            // and %1$s forms.
            text = String.format(Locale.ROOT, lang.getOrDefault(text, text), args);
        }
        return component.getStyle() == null ? text : text + " (" + component.getStyle().name().toLowerCase(Locale.ROOT) + ")";
    }

    private void println(String line) {
        out.append(line).append('\n');
    }

    private static class CraftingGrid implements CraftingContainer {
        private final NonNullList<ItemStack> items = NonNullList.withSize(4, ItemStack.EMPTY);

        @Override
        public int getContainerSize() {
            return items.size();
        }

        @Override
        public ItemStack getItem(int slot) {
            return items.get(slot);
        }

        @Override
        public void setItem(int slot, ItemStack stack) {
            items.set(slot, stack);
        }
    }
}
