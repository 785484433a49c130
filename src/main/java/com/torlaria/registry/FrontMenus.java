/*
 * Registers the menu types for the weather station and the radar console. Each uses
 * IMenuTypeExtension.create, whose factory also receives the extra buffer sent when the menu opens
 * on the client. The server must therefore write exactly what the menu constructor reads back.
 */
package com.torlaria.registry;

import com.torlaria.menu.RadarConsoleMenu;
import com.torlaria.menu.WeatherStationMenu;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class FrontMenus {

    /**
     * Declared before both menu fields so it is set when their initializers register through it.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "torlaria");

    private FrontMenus() {
    }

    public static final Supplier<MenuType<WeatherStationMenu>> WEATHER_STATION_MENU =
            MENUS.register("weather_station_menu",
                    () -> IMenuTypeExtension.create(WeatherStationMenu::new));

    public static final Supplier<MenuType<RadarConsoleMenu>> RADAR_CONSOLE_MENU =
            MENUS.register("radar_console_menu",
                    () -> IMenuTypeExtension.create(RadarConsoleMenu::new));
}
