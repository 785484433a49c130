/*
 * Generates blockstate files, block models and item model definitions for the mod's blocks and
 * items. registerModels calls cubes, instruments, machines, layers and itemModels in turn. The
 * block sections build geometry through template() and box(), or use vanilla templated cubes. They
 * write each model through modelOutput and then send a MultiVariantGenerator to blockStateOutput,
 * which picks the model by block state. All sections share only the two generator objects passed
 * in and the static texture slots.
 */
package com.torlaria.data;

import com.torlaria.Front;
import com.torlaria.block.MeteoriteBlock;
import com.torlaria.block.StormShutterBlock;
import com.torlaria.block.UpperAirPortalFrameBlock;
import com.torlaria.registry.FrontBlocks;
import com.torlaria.registry.FrontDataComponents;
import com.torlaria.registry.FrontItems;

import java.util.function.Consumer;

import net.minecraft.client.data.models.BlockModelGenerators;
import net.minecraft.client.data.models.ItemModelGenerators;
import net.minecraft.client.data.models.ModelProvider;
import net.minecraft.client.data.models.MultiVariant;
import net.minecraft.client.data.models.blockstates.MultiVariantGenerator;
import net.minecraft.client.data.models.blockstates.PropertyDispatch;
import net.minecraft.client.data.models.model.ItemModelUtils;
import net.minecraft.client.data.models.model.ModelTemplate;
import net.minecraft.client.data.models.model.ModelTemplates;
import net.minecraft.client.data.models.model.TextureMapping;
import net.minecraft.client.data.models.model.TextureSlot;
import net.minecraft.client.data.models.model.TexturedModel;
import net.minecraft.client.renderer.item.properties.select.ComponentContents;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.core.Direction;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.neoforged.neoforge.client.model.generators.template.ElementBuilder;
import net.neoforged.neoforge.client.model.generators.template.ExtendedModelTemplateBuilder;

/**
 * Writes block states, block models and item model definitions under the "torlaria" namespace.
 */
public class FrontModelProvider extends ModelProvider {

	/**
	 * Custom slot for the instrument model's north face, which shows each instrument's own
	 * "_front" texture while the other faces share common textures.
	 */
	private static final TextureSlot DIAL = TextureSlot.create("dial");
	private static final TextureSlot BLADE = TextureSlot.create("blade");
	private static final TextureSlot WATER = TextureSlot.create("water");

	/**
	 * Models and blockstates are written under the "torlaria" namespace.
	 */
	public FrontModelProvider(PackOutput output) {
		super(output, "torlaria");
	}

	/**
	 * Wraps the identifier from Front.id(path) as a Material, for textures shared by several
	 * blocks rather than named after one block.
	 */
	private static Material tex(String path) {
		return new Material(Front.id(path));
	}

	/**
	 * Each template has the vanilla block/block parent and requires PARTICLE plus the given slots,
	 * so every TextureMapping used with it must fill PARTICLE as well as each slot passed here.
	 * The consumer adds elements before build(); no suffix is set, so the model is named exactly
	 * after the block.
	 */
	private static ModelTemplate template(Consumer<ExtendedModelTemplateBuilder> elements, TextureSlot... slots) {
		ExtendedModelTemplateBuilder template = ExtendedModelTemplateBuilder.builder()
				.parent(Identifier.withDefaultNamespace("block/block"))
				.requiredTextureSlot(TextureSlot.PARTICLE);
		for (TextureSlot slot : slots) {
			template.requiredTextureSlot(slot);
		}
		elements.accept(template);
		return template.build();
	}

	/**
	 * Coordinates are model pixels from 0 to 16 per axis; all six faces use the one slot.
	 */
	private static Consumer<ElementBuilder> box(float x0, float y0, float z0,
			float x1, float y1, float z1, TextureSlot texture) {
		return element -> element.from(x0, y0, z0).to(x1, y1, z1).textureAll(texture);
	}

	/**
	 * UP and DOWN faces get top, NORTH gets front, and the other three get side. The instruments
	 * pass DIAL as front, so their dial sits on the north face, which the horizontal-facing
	 * rotation then turns toward the block's facing.
	 */
	private static Consumer<ElementBuilder> box(float x0, float y0, float z0,
			float x1, float y1, float z1, TextureSlot side, TextureSlot top, TextureSlot front) {
		return element -> element.from(x0, y0, z0).to(x1, y1, z1)
				.allFaces((face, builder) -> builder.texture(
						face == Direction.UP || face == Direction.DOWN ? top
								: face == Direction.NORTH ? front : side));
	}

	@Override
	protected void registerModels(BlockModelGenerators blocks, ItemModelGenerators items) {
		cubes(blocks);
		instruments(blocks);
		machines(blocks);
		layers(blocks);
		itemModels(items);
	}

	private void cubes(BlockModelGenerators blocks) {
		// Plain cube_all models, each using the single texture named after the block.
		blocks.createTrivialCube(FrontBlocks.REINFORCED_GLASS.get());
		blocks.createTrivialCube(FrontBlocks.INSULATED_PANEL.get());
		blocks.createTrivialCube(FrontBlocks.CLOUD_STONE.get());
		blocks.createTrivialCube(FrontBlocks.RIME_BLOCK.get());
		blocks.createTrivialCube(FrontBlocks.CHARGED_CRYSTAL_BLOCK.get());

		Block meteorite = FrontBlocks.METEORITE.get();
		// The cold model is a plain cube; the hot one reuses the CUBE template with ALL swapped
		// for the "_hot" texture. It is saved with the "_hot" suffix so it does not overwrite the
		// cold model. createBooleanModelDispatch takes the model for true first, so HOT=true shows
		// metHot.
		MultiVariant metCold = BlockModelGenerators.plainVariant(TexturedModel.CUBE.create(meteorite, blocks.modelOutput));
		MultiVariant metHot = BlockModelGenerators.plainVariant(
				TexturedModel.CUBE.get(meteorite).updateTextures(t -> t.put(TextureSlot.ALL, TextureMapping.getBlockTexture(meteorite, "_hot")))
						.createWithSuffix(meteorite, "_hot", blocks.modelOutput));
		blocks.blockStateOutput.accept(MultiVariantGenerator.dispatch(meteorite)
				.with(BlockModelGenerators.createBooleanModelDispatch(MeteoriteBlock.HOT, metHot, metCold)));

		orientable(blocks, FrontBlocks.WEATHER_STATION_CORE.get());
		orientable(blocks, FrontBlocks.RADAR_CONSOLE.get());

		// The charged variant swaps only the TOP texture for "_top_charged"; sides and bottom stay
		// the same as the idle model.
		Block frame = FrontBlocks.UPPER_AIR_PORTAL_FRAME.get();
		MultiVariant frameIdle = BlockModelGenerators.plainVariant(TexturedModel.CUBE_TOP_BOTTOM.create(frame, blocks.modelOutput));
		MultiVariant frameCharged = BlockModelGenerators.plainVariant(TexturedModel.CUBE_TOP_BOTTOM.get(frame)
				.updateTextures(t -> t.put(TextureSlot.TOP, TextureMapping.getBlockTexture(frame, "_top_charged")))
				.createWithSuffix(frame, "_charged", blocks.modelOutput));
		blocks.blockStateOutput.accept(MultiVariantGenerator.dispatch(frame)
				.with(BlockModelGenerators.createBooleanModelDispatch(UpperAirPortalFrameBlock.CHARGED, frameCharged, frameIdle)));
	}

	/**
	 * Expects textures named block + "_top", "_side" and "_front". The blockstate rotates the
	 * single model by HORIZONTAL_FACING, so the block must have that property.
	 */
	private static void orientable(BlockModelGenerators blocks, Block block) {
		TextureMapping textures = new TextureMapping()
				.put(TextureSlot.TOP, TextureMapping.getBlockTexture(block, "_top"))
				.put(TextureSlot.SIDE, TextureMapping.getBlockTexture(block, "_side"))
				.put(TextureSlot.FRONT, TextureMapping.getBlockTexture(block, "_front"));
		Identifier model = ModelTemplates.CUBE_ORIENTABLE.create(block, textures, blocks.modelOutput);
		blocks.blockStateOutput.accept(MultiVariantGenerator.dispatch(block, BlockModelGenerators.plainVariant(model))
				.with(BlockModelGenerators.ROTATION_HORIZONTAL_FACING));
	}

	private void instruments(BlockModelGenerators blocks) {
		// One template shared by the four instruments: a box inset 2 px on each horizontal side
		// and 14 px tall (2..14 across, 0..14 up). create() writes a separate model per block,
		// named after it.
		ModelTemplate instrument = template(b -> b.element(
				box(2, 0, 2, 14, 14, 14, TextureSlot.SIDE, TextureSlot.TOP, DIAL)),
				TextureSlot.SIDE, TextureSlot.TOP, DIAL);
		for (Block block : new Block[] {
				FrontBlocks.BAROMETER_BLOCK.get(), FrontBlocks.HYGROMETER_BLOCK.get(),
				FrontBlocks.THERMOMETER_BLOCK.get(), FrontBlocks.RAIN_GAUGE.get()}) {
			// Side and top come from shared instrument textures; only the dial differs per block.
			TextureMapping textures = new TextureMapping()
					.put(TextureSlot.SIDE, tex("block/instrument_side"))
					.put(TextureSlot.TOP, tex("block/instrument_top"))
					.put(DIAL, TextureMapping.getBlockTexture(block, "_front"))
					.put(TextureSlot.PARTICLE, tex("block/instrument_side"));
			Identifier model = instrument.create(block, textures, blocks.modelOutput);
			blocks.blockStateOutput.accept(MultiVariantGenerator.dispatch(block, BlockModelGenerators.plainVariant(model))
					.with(BlockModelGenerators.ROTATION_HORIZONTAL_FACING));
		}

		Block vane = FrontBlocks.WIND_VANE.get();
		// A 6×2×6 base plate centred on the block, with a 2 px square mast rising from y=2 to the
		// top.
		ModelTemplate vaneTemplate = template(b -> b
				.element(box(5, 0, 5, 11, 2, 11, TextureSlot.ALL))
				.element(box(7, 2, 7, 9, 16, 9, TextureSlot.ALL)),
				TextureSlot.ALL);
		Identifier vaneModel = vaneTemplate.create(vane,
				new TextureMapping().put(TextureSlot.ALL, TextureMapping.getBlockTexture(vane))
						.put(TextureSlot.PARTICLE, TextureMapping.getBlockTexture(vane)), blocks.modelOutput);
		blocks.blockStateOutput.accept(MultiVariantGenerator.dispatch(vane, BlockModelGenerators.plainVariant(vaneModel))
				.with(BlockModelGenerators.ROTATION_HORIZONTAL_FACING));
	}

	private void machines(BlockModelGenerators blocks) {
		Block dish = FrontBlocks.RADAR_DISH.get();
		// A 4×8×4 stem, topped by a full-width plate from y=8 to y=12, tilted 22.5 degrees about X
		// around its own centre (8, 10, 8). The stem uses the shared instrument side texture; the
		// plate uses the dish's own texture.
		ModelTemplate dishTemplate = template(b -> b
				.element(box(6, 0, 6, 10, 8, 10, TextureSlot.SIDE))
				.element(element -> element.from(0, 8, 0).to(16, 12, 16).textureAll(TextureSlot.ALL)
						.rotation(r -> r.origin(8, 10, 8).singleAxis(Direction.Axis.X, 22.5F))),
				TextureSlot.SIDE, TextureSlot.ALL);
		Identifier dishModel = dishTemplate.create(dish,
				new TextureMapping().put(TextureSlot.SIDE, tex("block/instrument_side"))
						.put(TextureSlot.ALL, TextureMapping.getBlockTexture(dish))
						.put(TextureSlot.PARTICLE, TextureMapping.getBlockTexture(dish)), blocks.modelOutput);
		blocks.blockStateOutput.accept(MultiVariantGenerator.dispatch(dish, BlockModelGenerators.plainVariant(dishModel))
				.with(BlockModelGenerators.ROTATION_HORIZONTAL_FACING));

		// With 6 and 10 the mast is a 4 px square column, centred and full height.
		pole(blocks, FrontBlocks.LIGHTNING_ROD_MAST.get(), 6.0f, 10.0f);

		Block shutter = FrontBlocks.STORM_SHUTTER.get();
		TextureMapping shutterTextures = new TextureMapping()
				.put(TextureSlot.ALL, TextureMapping.getBlockTexture(shutter))
				.put(TextureSlot.PARTICLE, TextureMapping.getBlockTexture(shutter));
		// Closed: a full-height panel 3 px thick against the north side (z 0..3).
		ModelTemplate closedTemplate = template(b -> b
				.element(box(0, 0, 0, 16, 16, 3, TextureSlot.ALL)), TextureSlot.ALL);
		// Open: a 3 px strip along the top (y 13..16), 4 px deep. It is built directly, not
		// through template(), so it can carry the "_open" suffix and not overwrite the closed
		// model. Both models use the same textures.
		ModelTemplate openTemplate = ExtendedModelTemplateBuilder.builder()
				.parent(Identifier.withDefaultNamespace("block/block"))
				.requiredTextureSlot(TextureSlot.PARTICLE)
				.requiredTextureSlot(TextureSlot.ALL)
				.suffix("_open")
				.element(box(0, 13, 0, 16, 16, 4, TextureSlot.ALL))
				.build();
		MultiVariant closedModel = BlockModelGenerators.plainVariant(
				closedTemplate.create(shutter, shutterTextures, blocks.modelOutput));
		MultiVariant openModel = BlockModelGenerators.plainVariant(
				openTemplate.create(shutter, shutterTextures, blocks.modelOutput));
		// The OPEN dispatch picks the model; the second with() then rotates whichever was picked
		// by the horizontal facing.
		blocks.blockStateOutput.accept(MultiVariantGenerator.dispatch(shutter)
				.with(BlockModelGenerators.createBooleanModelDispatch(StormShutterBlock.OPEN, openModel, closedModel))
				.with(BlockModelGenerators.ROTATION_HORIZONTAL_FACING));
	}

	private static void pole(BlockModelGenerators blocks, Block pole, float min, float max) {
		ModelTemplate template = template(b -> b.element(box(min, 0, min, max, 16, max, TextureSlot.ALL)),
				TextureSlot.ALL);
		Identifier model = template.create(pole,
				new TextureMapping().put(TextureSlot.ALL, TextureMapping.getBlockTexture(pole))
						.put(TextureSlot.PARTICLE, TextureMapping.getBlockTexture(pole)), blocks.modelOutput);
		blocks.blockStateOutput.accept(MultiVariantGenerator.dispatch(pole, BlockModelGenerators.plainVariant(model)));
	}

	private void layers(BlockModelGenerators blocks) {
		Block ice = FrontBlocks.FROST_ICE_LAYER.get();
		// A 1 px sheet on the block floor. It has no state dispatch, so every state uses this one
		// model.
		ModelTemplate iceTemplate = template(b -> b.element(
				element -> element.from(0, 0, 0).to(16, 1, 16).textureAll(TextureSlot.ALL)), TextureSlot.ALL);
		Identifier iceModel = iceTemplate.create(ice,
				new TextureMapping().put(TextureSlot.ALL, TextureMapping.getBlockTexture(ice))
						.put(TextureSlot.PARTICLE, TextureMapping.getBlockTexture(ice)), blocks.modelOutput);
		blocks.blockStateOutput.accept(MultiVariantGenerator.dispatch(ice, BlockModelGenerators.plainVariant(iceModel)));

		Block dust = FrontBlocks.DUST_LAYER.get();
		TextureMapping dustTextures = new TextureMapping()
				.put(TextureSlot.ALL, TextureMapping.getBlockTexture(dust))
				.put(TextureSlot.PARTICLE, TextureMapping.getBlockTexture(dust));
		// Dust takes one model per LAYERS value, and the loop covers 1 to 8. Each layer adds 2 px:
		// layer 3 gives a 6 px box named "_height6", and layer 8 a full 16 px block named
		// "_height16". Layer 1 has no suffix, so its 2 px model takes the plain block name.
		PropertyDispatch.C1<MultiVariant, Integer> dispatch = PropertyDispatch.initial(BlockStateProperties.LAYERS);
		for (int layer = 1; layer <= 8; layer++) {
			float height = layer * 2.0f;
			// A new template per layer, since both the element height and the suffix change. All
			// eight share dustTextures.
			ModelTemplate template = ExtendedModelTemplateBuilder.builder()
					.parent(Identifier.withDefaultNamespace("block/block"))
					.requiredTextureSlot(TextureSlot.PARTICLE)
					.requiredTextureSlot(TextureSlot.ALL)
					.suffix(layer == 1 ? "" : "_height" + (layer * 2))
					.element(element -> element.from(0, 0, 0).to(16, height, 16).textureAll(TextureSlot.ALL))
					.build();
			dispatch.select(layer, BlockModelGenerators.plainVariant(template.create(dust, dustTextures, blocks.modelOutput)));
		}
		blocks.blockStateOutput.accept(MultiVariantGenerator.dispatch(dust).with(dispatch));
	}

	private void itemModels(ItemModelGenerators items) {
		// Flat generated item models, each using the single texture named after its item.
		for (Item item : new Item[] {
				FrontItems.HANDHELD_BAROMETER.get(), FrontItems.HANDHELD_HYGROMETER.get(),
				FrontItems.HANDHELD_THERMOMETER.get(), FrontItems.POCKET_ANEMOMETER.get(),
				FrontItems.FORECAST_SLIP.get(), FrontItems.SOUNDING_DATA.get(),
				FrontItems.RAIN_CLOAK.get(), FrontItems.INSULATED_COAT.get(),
				FrontItems.INSULATED_LEGGINGS.get(), FrontItems.INSULATED_BOOTS.get(),
				FrontItems.INSULATED_HOOD.get(), FrontItems.ICE_CORE_SAMPLE.get(),
				FrontItems.CHARGED_CRYSTAL.get(), FrontItems.RIME_DUST.get(),
				FrontItems.UPPER_AIR_KEY.get(), FrontItems.COPPER_WIRE_COIL.get(),
				FrontItems.RAW_METEORIC_IRON.get(), FrontItems.METEORIC_IRON_INGOT.get(),
				FrontItems.METEORIC_JETPACK.get()}) {
			items.generateFlatItem(item, ModelTemplates.FLAT_ITEM);
		}

		Item map = FrontItems.RADAR_MAP.get();
		// The blank model uses the item's own texture, and the second uses "_recorded". The
		// condition tests only whether RADAR_SNAPSHOT is present, not its value, so any snapshot
		// shows the recorded model.
		var mapBlank = ItemModelUtils.plainModel(items.createFlatItemModel(map, ModelTemplates.FLAT_ITEM));
		var mapScanned = ItemModelUtils.plainModel(items.createFlatItemModel(map, "_recorded", ModelTemplates.FLAT_ITEM));
		items.itemModelOutput.accept(map, ItemModelUtils.conditional(
				ItemModelUtils.hasComponent(FrontDataComponents.RADAR_SNAPSHOT.get()), mapScanned, mapBlank));

		Item glass = FrontItems.STORM_GLASS.get();
		// select() reads the PRESSURE_TREND value: 1 shows "_rising", -1 shows "_falling", and
		// steady is the fallback. That fallback covers any other value, such as 0, and a missing
		// component.
		var steady = ItemModelUtils.plainModel(items.createFlatItemModel(glass, ModelTemplates.FLAT_ITEM));
		var rising = ItemModelUtils.plainModel(items.createFlatItemModel(glass, "_rising", ModelTemplates.FLAT_ITEM));
		var falling = ItemModelUtils.plainModel(items.createFlatItemModel(glass, "_falling", ModelTemplates.FLAT_ITEM));
		items.itemModelOutput.accept(glass, ItemModelUtils.select(
				new ComponentContents(FrontDataComponents.PRESSURE_TREND.get()), steady,
				ItemModelUtils.when(1, rising), ItemModelUtils.when(-1, falling)));
	}
}
