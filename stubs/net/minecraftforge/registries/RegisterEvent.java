// Stand-in for Forge's registry event, fired on each mod bus while registries are open.
package net.minecraftforge.registries;

import net.minecraftforge.eventbus.api.Event;

public class RegisterEvent extends Event {
}
