// Stand-in for Twilight Forest's boss models: one body part named after the boss.
package twilightforest.client.model.entity;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.ListModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.Mob;

public class BossModel<T extends Mob> extends ListModel<T> {
    private final ModelPart body;

    public BossModel(String name) {
        body = new ModelPart(name, Map.of());
    }

    @Override
    public Iterable<ModelPart> m_6195_() { return List.of(body); }

    @Override
    public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
    }
}
