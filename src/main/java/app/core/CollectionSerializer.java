/*
 * Adapts the kotlinx.serialization collection machinery to ArrayList, HashSet or LinkedHashSet,
 * selected by an integer kind fixed at construction. The overrides serve the base serializer in
 * two directions: builder, checkCapacity, insert and toResult assemble a decoded collection, while
 * collectionSize and collectionIterator read an existing one for encoding. Each override switches
 * on kind and casts to the matching type, so every collection passed in must already be of the
 * type that kind selects.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.internal.ArrayListClassDesc;
import kotlinx.serialization.internal.HashSetClassDesc;
import kotlinx.serialization.internal.LinkedHashSetClassDesc;

public final class CollectionSerializer<E> extends kotlinx.serialization.internal.CollectionSerializer {
    /**
     * Set once in the constructor: kind 1 gives a HashSet descriptor, 2 gives a LinkedHashSet one,
     * and any other value gives an ArrayList one.
     */
    public final SerialDescriptor descriptor;
    // 0 = ArrayList, 1 = HashSet, otherwise LinkedHashSet
    public final int kind;

    /**
     * The element serializer goes to the base class for element coding and also supplies the
     * element descriptor that the collection descriptor wraps.
     */
    public CollectionSerializer(KSerializer elementSerializer, int kind) {
        super(elementSerializer);
        this.kind = kind;
        switch (kind) {
            case 1:
                this.descriptor = new HashSetClassDesc(elementSerializer.getDescriptor());
                return;
            case 2:
                this.descriptor = new LinkedHashSetClassDesc(elementSerializer.getDescriptor());
                return;
            default:
                this.descriptor = new ArrayListClassDesc(elementSerializer.getDescriptor());
                return;
        }
    }

    /**
     * Case 0 casts to List and every other kind casts to Set, so a value of the wrong shape fails
     * with ClassCastException before iteration starts.
     */
    private Iterator iterateCollection(Object collectionObject) {
        Collection collection;
        switch (this.kind) {
            case 0:
                collection = (List) collectionObject;
                break;
            case 1:
                collection = (Set) collectionObject;
                break;
            default:
                collection = (Set) collectionObject;
                break;
        }
        return collection.iterator();
    }

    /**
     * Lists place the element at the given index, which keeps decode order. Sets ignore the index
     * and drop an equal element that is already present, so decoding [a, a] into a set yields one
     * element.
     */
    @Override
    public void insert(Object builder, int index, Object element) {
        switch (this.kind) {
            case 0:
                ((ArrayList) builder).add(index, element);
                return;
            case 1:
                ((HashSet) builder).add(element);
                return;
            default:
                ((LinkedHashSet) builder).add(element);
                return;
        }
    }

    @Override
    public SerialDescriptor getDescriptor() {
        switch (kind) {
            case 0:
                return this.descriptor;
            case 1:
                return this.descriptor;
            default:
                return this.descriptor;
        }
    }

    /**
     * Each decode starts from a fresh empty collection whose type must match the casts in insert,
     * checkCapacity, toResult and size.
     */
    @Override
    public Object builder() {
        switch (kind) {
            case 0:
                return new ArrayList();
            case 1:
                return new HashSet();
            default:
                return new LinkedHashSet();
        }
    }

    /**
     * Reuses the argument when it already has the builder type and copies it otherwise. For
     * example, an unmodifiable List becomes a new ArrayList with the same elements, so later
     * inserts touch only the copy.
     */
    @Override
    public Object toBuilder(Object collection) {
        switch (this.kind) {
            case 0:
                List list = (List) collection;
                ArrayList arrayList = list instanceof ArrayList ? (ArrayList) list : null;
                if (arrayList == null) {
                    return new ArrayList(list);
                }
                return arrayList;
            case 1:
                Set set = (Set) collection;
                HashSet hashSet = set instanceof HashSet ? (HashSet) set : null;
                if (hashSet == null) {
                    return new HashSet(set);
                }
                return hashSet;
            default:
                Set linkedSet = (Set) collection;
                LinkedHashSet linkedHashSet = linkedSet instanceof LinkedHashSet ? (LinkedHashSet) linkedSet : null;
                if (linkedHashSet == null) {
                    return new LinkedHashSet(linkedSet);
                }
                return linkedHashSet;
        }
    }

    /**
     * Only the list presizes its storage for the expected count; for sets the call merely casts
     * the builder.
     */
    @Override
    public void checkCapacity(Object builder, int size) {
        switch (this.kind) {
            case 0:
                ((ArrayList) builder).ensureCapacity(size);
                return;
            case 1:
                ((HashSet) builder).size();
                return;
            default:
                ((LinkedHashSet) builder).size();
                return;
        }
    }

    /**
     * Returns the builder object itself, so the decoded result is the mutable collection that was
     * filled, not a copy.
     */
    @Override
    public Object toResult(Object builder) {
        switch (this.kind) {
            case 0:
                return (ArrayList) builder;
            case 1:
                return (HashSet) builder;
            default:
                return (LinkedHashSet) builder;
        }
    }

    @Override
    public int collectionSize(Object collection) {
        int size;
        switch (this.kind) {
            case 0:
                size = ((List) collection).size();
                break;
            case 1:
                size = ((Set) collection).size();
                break;
            default:
                size = ((Set) collection).size();
                break;
        }
        return size;
    }

    @Override
    public Iterator collectionIterator(Object collection) {
        return iterateCollection(collection);
    }

    @Override
    public int builderSize(Object builder) {
        return size((Collection) builder);
    }

    /**
     * Casts to the builder type, so it fits only collections made by builder or toBuilder.
     */
    private int size(Collection collection) {
        switch (this.kind) {
            case 0:
                return ((ArrayList) collection).size();
            case 1:
                return ((HashSet) collection).size();
            default:
                return ((LinkedHashSet) collection).size();
        }
    }
}
