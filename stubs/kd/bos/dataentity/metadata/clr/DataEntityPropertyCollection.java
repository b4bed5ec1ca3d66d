// Stand-in for the platform's property collection: the properties of one entity type by field key.
package kd.bos.dataentity.metadata.clr;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

public class DataEntityPropertyCollection implements Iterable<IDataEntityProperty> {
    private final Map<String, IDataEntityProperty> props = new ConcurrentSkipListMap<>();

    /** The property of that field key, or null when the type has none. */
    public IDataEntityProperty get(String key) {
        return key == null ? null : props.get(key);
    }

    /** Adds the property if missing; a given caption replaces the one it has. */
    public void register(String key, String displayName) {
        Property prop = (Property) props.computeIfAbsent(key, Property::new);
        if (displayName != null) {
            prop.displayName = new LocaleString(displayName);
        }
    }

    public Map<String, IDataEntityProperty> asMap() {
        return props;
    }

    @Override
    public Iterator<IDataEntityProperty> iterator() {
        return props.values().iterator();
    }

    private static final class Property implements IDataEntityProperty {
        private final String name;
        private LocaleString displayName;

        Property(String name) {
            this.name = name;
            this.displayName = new LocaleString(name);
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public LocaleString getDisplayName() {
            return displayName;
        }
    }
}
