// Stand-in for Minecraft's attribute map of one entity, saved with base values and modifiers.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        supplier.values().forEach((attribute, value) -> instances.put(attribute, new AttributeInstance(attribute, value)));
    }

    public AttributeInstance m_22146_(Attribute attribute) {
        return instances.get(attribute);
    }

    /**
     * Minecraft saves only permanent modifiers, under the attribute's namespaced registry key;
     * this stub writes every modifier and the bare name.
     */
    public ListTag m_22180_() {
        ListTag list = new ListTag();
        instances.values().forEach(instance -> {
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Name", instance.m_22099_().m_22087_());
            tag.m_128347_("Base", instance.m_22115_());
            ListTag modifiers = new ListTag();
            for (AttributeModifier modifier : instance.m_22122_()) {
                CompoundTag entry = new CompoundTag();
                entry.m_128362_("UUID", modifier.m_22209_());
                entry.m_128359_("Name", modifier.m_22214_());
                entry.m_128347_("Amount", modifier.m_22218_());
                entry.m_128405_("Operation", modifier.m_22217_().ordinal());
                modifiers.add(entry);
            }
            tag.m_128365_("Modifiers", modifiers);
            list.add(tag);
        });
        return list;
    }

    public void m_22168_(ListTag list) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            for (AttributeInstance instance : instances.values()) {
                if (!instance.m_22099_().m_22087_().equals(tag.m_128461_("Name"))) continue;
                instance.m_22100_(tag.m_128459_("Base"));
                ListTag modifiers = tag.m_128437_("Modifiers", 10);
                for (int j = 0; j < modifiers.size(); j++) {
                    CompoundTag entry = modifiers.m_128728_(j);
                    instance.m_22120_(entry.m_128342_("UUID"));
                    instance.m_22125_(new AttributeModifier(entry.m_128342_("UUID"), entry.m_128461_("Name"),
                            entry.m_128459_("Amount"), AttributeModifier.Operation.values()[entry.m_128451_("Operation")]));
                }
            }
        }
    }
}
