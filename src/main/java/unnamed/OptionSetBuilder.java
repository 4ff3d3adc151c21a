/*
 * Builds OptionSet messages with seventeen optional nested options and one presence bit per option
 * in bitField. Each option is held either as a finished message or inside a ValueSlot that exposes
 * a nested builder. Values come in three ways: typed merges from another OptionSet, tag-by-tag
 * parsing from an InputReader, and generic mergeFrom overloads that route to one of those two.
 * buildPartial reads the same bits and field pairs to fill a new OptionSet, and build adds a
 * completeness check on the result. The presence bits, plain fields and slots are shared state
 * that every method reads and updates together, and any path that creates a slot nulls the
 * matching plain field.
 */
package unnamed;

/**
 * Builder for OptionSet on top of MessageBuilder. The merge, parse and build methods here read and
 * write its public fields directly; this class has no per-field setters.
 */
public final class OptionSetBuilder extends MessageBuilder {
    /**
     * Presence mask: bit 0 (value 1) marks first, bit 1 (value 2) marks second, and so on up to
     * bit 16 (0x10000) for seventeenth. For example, 0x21 means first and sixth are set.
     * buildPartial copies only these seventeen bits into the built message.
     */
    public int bitField;
    /**
     * Each option has a pair of fields: the plain message, and a ValueSlot used once a nested
     * builder is needed. Whenever the shown code creates the slot it sets the plain field to null,
     * so from then on the value is reached through the slot.
     */
    public FirstOption first;
    /**
     * Stays null until a merge onto an existing value, or a parse of this field, needs a nested
     * builder. buildPartial prefers a non-null slot over the plain field.
     */
    public ValueSlot firstBuilder;
    public SecondOption second;
    public ValueSlot secondBuilder;
    public ThirdOption third;
    public ValueSlot thirdBuilder;
    public FourthOption fourth;
    public ValueSlot fourthBuilder;
    public FifthOption fifth;
    public ValueSlot fifthBuilder;
    public SixthOption sixth;
    public ValueSlot sixthBuilder;
    public SeventhOption seventh;
    public ValueSlot seventhBuilder;
    public EighthOption eighth;
    public ValueSlot eighthBuilder;
    public NinthOption ninth;
    public ValueSlot ninthBuilder;
    public TenthOption tenth;
    public ValueSlot tenthBuilder;
    public EleventhOption eleventh;
    public ValueSlot eleventhBuilder;
    public TwelfthOption twelfth;
    public ValueSlot twelfthBuilder;
    public ThirteenthOption thirteenth;
    public ValueSlot thirteenthBuilder;
    public FourteenthOption fourteenth;
    public ValueSlot fourteenthBuilder;
    public FifteenthOption fifteenth;
    public ValueSlot fifteenthBuilder;
    public SixteenthOption sixteenth;
    public ValueSlot sixteenthBuilder;
    /**
     * The last pair, tied to bit 0x10000. Parsing fills it from tag 202, and the typed merge tests
     * it with hasSeventeenth().
     */
    public SeventeenthOption seventeenth;
    public ValueSlot seventeenthBuilder;

    /**
     * Creates a builder with no parent. Reading the static OptionSet.DEFAULT makes sure the
     * OptionSet class is initialized before the builder is used.
     */
    public OptionSetBuilder() {
        OptionSet defaultInstance = OptionSet.DEFAULT;
    }

    /**
     * Creates a builder nested under the given parent slot, which is handed to MessageBuilder. As
     * in the no-argument constructor, OptionSet.DEFAULT is read so that class is initialized.
     */
    public OptionSetBuilder(ValueSlot parent) {
        super(parent);
        OptionSet defaultInstance = OptionSet.DEFAULT;
    }

    /**
     * Returns the shared accessor table after asking it to bind to the OptionSet message class and
     * this builder class. ensureInitialized is called on every request rather than once in a
     * constructor.
     */
    @Override
    public final AccessorTable getFieldAccessorTable() {
        return OptionSetSchema.accessorTable.ensureInitialized(OptionSet.class, OptionSetBuilder.class);
    }

    /**
     * Returns the static descriptor held by OptionSetSchema, the same schema class that supplies
     * the accessor table.
     */
    @Override
    public final TypeDescriptor getDescriptor() {
        return OptionSetSchema.descriptor;
    }

    /**
     * Builds through buildPartial, then rejects the result if its isInitialized check fails. The
     * check runs on the built OptionSet, not on this builder, whose own isInitialized returns
     * true.
     */
    @Override
    public final OptionSet build() {
        OptionSet buildPartial = this.buildPartial();
        if (buildPartial.isInitialized()) {
            return buildPartial;
        }
        // BuilderBase makes the exception from the partial message, and it is thrown here.
        // buildPartial has already run, so its effects on the slots and its onBuilt call remain.
        throw BuilderBase.newMissingFieldsException(buildPartial);
    }

    /**
     * Copies every option whose presence bit is set into a new OptionSet. It takes the slot's
     * message when a slot exists and the plain field otherwise, then ORs the copied bits into the
     * message's own mask. A clear bit leaves the target field untouched even if a value sits in
     * the builder. Completeness is not checked here; build does that.
     */
    @Override
    public final OptionSet buildPartial() {
        // The constructor receives this builder. The seventeen option fields and their bits are
        // filled in below.
        OptionSet optionSet = new OptionSet(this);
        // The mask is read once into a local, so every check below tests the same value.
        int fromBits = this.bitField;
        // With no bits set, the whole copy is skipped and the message keeps whatever its
        // constructor gave it; onBuilt still runs below.
        if (fromBits != 0) {
            // Collects the bits of the options actually copied. It ends equal to fromBits limited
            // to its low seventeen bits: fromBits 0x40005 gives 0x5, because 0x40000 has no
            // option.
            int toBits = 0;
            // a slot that hands out its message is marked clean first
            if ((fromBits & 1) != 0) {
                // For first, a slot wins over the plain field. Only when no slot exists is
                // this.first used, and it is copied as it stands.
                ValueSlot valueSlot = this.firstBuilder;
                FirstOption value;
                if (valueSlot == null) {
                    value = this.first;
                } else {
                    valueSlot.clean = true;
                    value = (FirstOption)valueSlot.message();
                }
                // The chosen value, slot message or plain field, is stored directly into the new
                // message's field.
                optionSet.first = value;
                // Plain assignment here equals an OR, since toBits is still 0 when the first
                // option is checked; the later options OR their bit in.
                toBits = 1;
            }
            // Second option, mask 2, with the same slot-over-plain-field choice. Example: fromBits
            // 0x3 copies first and second, and toBits becomes 1 then 3.
            if ((fromBits & 2) != 0) {
                ValueSlot valueSlot = this.secondBuilder;
                SecondOption value;
                if (valueSlot == null) {
                    value = this.second;
                } else {
                    valueSlot.clean = true;
                    value = (SecondOption)valueSlot.message();
                }
                optionSet.second = value;
                toBits |= 2;
            }
            // Third option, mask 4. A builder whose mask is 0x4 copies only this field and leaves
            // first and second unset in the message.
            if ((fromBits & 4) != 0) {
                ValueSlot valueSlot = this.thirdBuilder;
                ThirdOption value;
                if (valueSlot == null) {
                    value = this.third;
                } else {
                    valueSlot.clean = true;
                    value = (ThirdOption)valueSlot.message();
                }
                optionSet.third = value;
                toBits |= 4;
            }
            if ((fromBits & 8) != 0) {
                ValueSlot valueSlot = this.fourthBuilder;
                FourthOption value;
                if (valueSlot == null) {
                    value = this.fourth;
                } else {
                    valueSlot.clean = true;
                    value = (FourthOption)valueSlot.message();
                }
                optionSet.fourth = value;
                toBits |= 8;
            }
            // 0x10 is bit 4, the fifth option; the masks double from one option to the next.
            if ((fromBits & 0x10) != 0) {
                ValueSlot valueSlot = this.fifthBuilder;
                FifthOption value;
                if (valueSlot == null) {
                    value = this.fifth;
                } else {
                    valueSlot.clean = true;
                    value = (FifthOption)valueSlot.message();
                }
                optionSet.fifth = value;
                toBits |= 0x10;
            }
            if ((fromBits & 0x20) != 0) {
                ValueSlot valueSlot = this.sixthBuilder;
                SixthOption value;
                if (valueSlot == null) {
                    value = this.sixth;
                } else {
                    valueSlot.clean = true;
                    value = (SixthOption)valueSlot.message();
                }
                optionSet.sixth = value;
                toBits |= 0x20;
            }
            if ((fromBits & 0x40) != 0) {
                ValueSlot valueSlot = this.seventhBuilder;
                SeventhOption value;
                if (valueSlot == null) {
                    value = this.seventh;
                } else {
                    valueSlot.clean = true;
                    value = (SeventhOption)valueSlot.message();
                }
                optionSet.seventh = value;
                toBits |= 0x40;
            }
            if ((fromBits & 0x80) != 0) {
                ValueSlot valueSlot = this.eighthBuilder;
                EighthOption value;
                if (valueSlot == null) {
                    value = this.eighth;
                } else {
                    valueSlot.clean = true;
                    value = (EighthOption)valueSlot.message();
                }
                optionSet.eighth = value;
                toBits |= 0x80;
            }
            // 0x100 is bit 8, the ninth option. Its slot, if any, is marked clean before its
            // message is taken, like every other option here.
            if ((fromBits & 0x100) != 0) {
                ValueSlot valueSlot = this.ninthBuilder;
                NinthOption value;
                if (valueSlot == null) {
                    value = this.ninth;
                } else {
                    valueSlot.clean = true;
                    value = (NinthOption)valueSlot.message();
                }
                optionSet.ninth = value;
                toBits |= 0x100;
            }
            if ((fromBits & 0x200) != 0) {
                ValueSlot valueSlot = this.tenthBuilder;
                TenthOption value;
                if (valueSlot == null) {
                    value = this.tenth;
                } else {
                    valueSlot.clean = true;
                    value = (TenthOption)valueSlot.message();
                }
                optionSet.tenth = value;
                toBits |= 0x200;
            }
            if ((fromBits & 0x400) != 0) {
                ValueSlot valueSlot = this.eleventhBuilder;
                EleventhOption value;
                if (valueSlot == null) {
                    value = this.eleventh;
                } else {
                    valueSlot.clean = true;
                    value = (EleventhOption)valueSlot.message();
                }
                optionSet.eleventh = value;
                toBits |= 0x400;
            }
            if ((fromBits & 0x800) != 0) {
                ValueSlot valueSlot = this.twelfthBuilder;
                TwelfthOption value;
                if (valueSlot == null) {
                    value = this.twelfth;
                } else {
                    valueSlot.clean = true;
                    value = (TwelfthOption)valueSlot.message();
                }
                optionSet.twelfth = value;
                toBits |= 0x800;
            }
            if ((fromBits & 0x1000) != 0) {
                ValueSlot valueSlot = this.thirteenthBuilder;
                ThirteenthOption value;
                if (valueSlot == null) {
                    value = this.thirteenth;
                } else {
                    valueSlot.clean = true;
                    value = (ThirteenthOption)valueSlot.message();
                }
                optionSet.thirteenth = value;
                toBits |= 0x1000;
            }
            if ((fromBits & 0x2000) != 0) {
                ValueSlot valueSlot = this.fourteenthBuilder;
                FourteenthOption value;
                if (valueSlot == null) {
                    value = this.fourteenth;
                } else {
                    valueSlot.clean = true;
                    value = (FourteenthOption)valueSlot.message();
                }
                optionSet.fourteenth = value;
                toBits |= 0x2000;
            }
            if ((fromBits & 0x4000) != 0) {
                ValueSlot valueSlot = this.fifteenthBuilder;
                FifteenthOption value;
                if (valueSlot == null) {
                    value = this.fifteenth;
                } else {
                    valueSlot.clean = true;
                    value = (FifteenthOption)valueSlot.message();
                }
                optionSet.fifteenth = value;
                toBits |= 0x4000;
            }
            if ((fromBits & 0x8000) != 0) {
                ValueSlot valueSlot = this.sixteenthBuilder;
                SixteenthOption value;
                if (valueSlot == null) {
                    value = this.sixteenth;
                } else {
                    valueSlot.clean = true;
                    value = (SixteenthOption)valueSlot.message();
                }
                optionSet.sixteenth = value;
                toBits |= 0x8000;
            }
            // Seventeenth and highest option bit, 0x10000. Bits of fromBits above this one are
            // never copied into toBits.
            if ((fromBits & 0x10000) != 0) {
                ValueSlot valueSlot = this.seventeenthBuilder;
                SeventeenthOption value;
                if (valueSlot == null) {
                    value = this.seventeenth;
                } else {
                    valueSlot.clean = true;
                    value = (SeventeenthOption)valueSlot.message();
                }
                optionSet.seventeenth = value;
                toBits |= 0x10000;
            }
            // OR rather than assign, so any bits the OptionSet constructor already set are kept
            // alongside the copied ones.
            optionSet.bitField |= toBits;
        }
        // Runs on every buildPartial, including when no bit was set, after the message is fully
        // filled.
        this.onBuilt();
        return optionSet;
    }

    /**
     * Merges each option present in the given message into this builder in field order, then
     * appends the source's unknown fields. When the current value is missing or is the default, it
     * is simply replaced. When an existing value is not the default, it is merged through a nested
     * builder so fields from both sides combine. Returns this for chaining.
     */
    public final OptionSetBuilder mergeFrom(OptionSet optionSet) {
        // Identity check against the shared default. Merging it would add nothing, so the method
        // returns before touching any state or calling onChanged.
        if (optionSet == OptionSet.DEFAULT) {
            return this;
        }
        // Presence of first in the source is tested through hasFirst(). The second, third, sixth
        // and fifteenth options test the source's bitField directly, with the same bit positions
        // that buildPartial writes.
        if (optionSet.hasFirst()) {
            FirstOption incoming = optionSet.first;
            // A set presence with a null field is treated as the default value, so the code below
            // never stores or merges a null.
            if (incoming == null) {
                incoming = FirstOption.DEFAULT;
            }
            ValueSlot valueSlot = this.firstBuilder;
            // Without a slot, the choice is between replacing and merging through a new slot. With
            // a slot, the incoming value goes straight to the slot's merge.
            if (valueSlot == null) {
                // Merges through a nested builder only when this builder already holds a real
                // value: bit 1 set, field non-null, and not the shared default. Example: an empty
                // builder takes the replace path; a builder holding a non-default first with bit 1
                // set gets a slot and the two values are merged.
                if ((this.bitField & 1) != 0 && this.first != null && this.first != FirstOption.DEFAULT) {
                    this.bitField |= 1;
                    this.onChanged();
                    if (this.firstBuilder == null) {
                        FirstOption current;
                        if (this.firstBuilder == null) {
                            // Seeds the new slot with the stored value, or with the default when
                            // the plain field is null.
                            current = this.first != null ? this.first : FirstOption.DEFAULT;
                        } else {
                            current = (FirstOption)this.firstBuilder.message();
                        }
                        // The slot is linked to this builder through getParentForChildren. The
                        // next line nulls the plain field so the slot becomes the only holder of
                        // the value.
                        this.firstBuilder = new ValueSlot(current, this.getParentForChildren(), isClean);
                        this.first = null;
                    }
                    ((FirstOptionBuilder)this.firstBuilder.builder()).mergeFrom(incoming);
                } else {
                    // Replace path: the incoming message object itself is stored in the plain
                    // field.
                    this.first = incoming;
                }
            } else {
                // An existing slot takes the incoming message through its own merge method.
                valueSlot.merge(incoming);
            }
            // Sets the bit and notifies only when the plain field holds a value, which is the
            // replace path. The nested-merge path set the bit before creating the slot, and after
            // that the plain field is null.
            if (this.first != null) {
                this.bitField |= 1;
                this.onChanged();
            }
        }
        // The second option's presence is read from the source's bitField with mask 2 instead of a
        // has-method.
        if ((optionSet.bitField & 2) != 0) {
            SecondOption incoming = optionSet.second;
            if (incoming == null) {
                incoming = SecondOption.DEFAULT;
            }
            ValueSlot valueSlot = this.secondBuilder;
            if (valueSlot == null) {
                if ((this.bitField & 2) != 0 && this.second != null && this.second != SecondOption.DEFAULT) {
                    this.bitField |= 2;
                    this.onChanged();
                    if (this.secondBuilder == null) {
                        SecondOption current;
                        if (this.secondBuilder == null) {
                            current = this.second != null ? this.second : SecondOption.DEFAULT;
                        } else {
                            current = (SecondOption)this.secondBuilder.message();
                        }
                        this.secondBuilder = new ValueSlot(current, this.getParentForChildren(), isClean);
                        this.second = null;
                    }
                    ((SecondOptionBuilder)this.secondBuilder.builder()).mergeFrom(incoming);
                } else {
                    this.second = incoming;
                }
            } else {
                valueSlot.merge(incoming);
            }
            if (this.second != null) {
                this.bitField |= 2;
                this.onChanged();
            }
        }
        // Third option, mask 4 in both the source and this builder. A null incoming value becomes
        // ThirdOption.DEFAULT before either path runs.
        if ((optionSet.bitField & 4) != 0) {
            ThirdOption incoming = optionSet.third;
            if (incoming == null) {
                incoming = ThirdOption.DEFAULT;
            }
            ValueSlot valueSlot = this.thirdBuilder;
            if (valueSlot == null) {
                if ((this.bitField & 4) != 0 && this.third != null && this.third != ThirdOption.DEFAULT) {
                    this.bitField |= 4;
                    this.onChanged();
                    if (this.thirdBuilder == null) {
                        ThirdOption current;
                        if (this.thirdBuilder == null) {
                            current = this.third != null ? this.third : ThirdOption.DEFAULT;
                        } else {
                            current = (ThirdOption)this.thirdBuilder.message();
                        }
                        this.thirdBuilder = new ValueSlot(current, this.getParentForChildren(), isClean);
                        this.third = null;
                    }
                    ((ThirdOptionBuilder)this.thirdBuilder.builder()).mergeFrom(incoming);
                } else {
                    this.third = incoming;
                }
            } else {
                valueSlot.merge(incoming);
            }
            if (this.third != null) {
                this.bitField |= 4;
                this.onChanged();
            }
        }
        // hasFourth() is used for presence here, and the matching bit in this builder is 8.
        if (optionSet.hasFourth()) {
            FourthOption incoming = optionSet.fourth;
            if (incoming == null) {
                incoming = FourthOption.DEFAULT;
            }
            ValueSlot valueSlot = this.fourthBuilder;
            if (valueSlot == null) {
                if ((this.bitField & 8) != 0 && this.fourth != null && this.fourth != FourthOption.DEFAULT) {
                    this.bitField |= 8;
                    this.onChanged();
                    if (this.fourthBuilder == null) {
                        FourthOption current;
                        if (this.fourthBuilder == null) {
                            current = this.fourth != null ? this.fourth : FourthOption.DEFAULT;
                        } else {
                            current = (FourthOption)this.fourthBuilder.message();
                        }
                        this.fourthBuilder = new ValueSlot(current, this.getParentForChildren(), isClean);
                        this.fourth = null;
                    }
                    ((FourthOptionBuilder)this.fourthBuilder.builder()).mergeFrom(incoming);
                } else {
                    this.fourth = incoming;
                }
            } else {
                valueSlot.merge(incoming);
            }
            if (this.fourth != null) {
                this.bitField |= 8;
                this.onChanged();
            }
        }
        // Fifth option, bit 0x10. A nested merge happens only if this builder's own fifth is set,
        // non-null and not the default.
        if (optionSet.hasFifth()) {
            FifthOption incoming = optionSet.fifth;
            if (incoming == null) {
                incoming = FifthOption.DEFAULT;
            }
            ValueSlot valueSlot = this.fifthBuilder;
            if (valueSlot == null) {
                if ((this.bitField & 0x10) != 0 && this.fifth != null && this.fifth != FifthOption.DEFAULT) {
                    this.bitField |= 0x10;
                    this.onChanged();
                    if (this.fifthBuilder == null) {
                        FifthOption current;
                        if (this.fifthBuilder == null) {
                            current = this.fifth != null ? this.fifth : FifthOption.DEFAULT;
                        } else {
                            current = (FifthOption)this.fifthBuilder.message();
                        }
                        this.fifthBuilder = new ValueSlot(current, this.getParentForChildren(), isClean);
                        this.fifth = null;
                    }
                    ((FifthOptionBuilder)this.fifthBuilder.builder()).mergeFrom(incoming);
                } else {
                    this.fifth = incoming;
                }
            } else {
                valueSlot.merge(incoming);
            }
            if (this.fifth != null) {
                this.bitField |= 0x10;
                this.onChanged();
            }
        }
        // Sixth option, presence read from the source mask 0x20.
        if ((optionSet.bitField & 0x20) != 0) {
            SixthOption incoming = optionSet.sixth;
            if (incoming == null) {
                incoming = SixthOption.DEFAULT;
            }
            ValueSlot valueSlot = this.sixthBuilder;
            if (valueSlot == null) {
                if ((this.bitField & 0x20) != 0 && this.sixth != null && this.sixth != SixthOption.DEFAULT) {
                    this.bitField |= 0x20;
                    this.onChanged();
                    if (this.sixthBuilder == null) {
                        SixthOption current;
                        if (this.sixthBuilder == null) {
                            current = this.sixth != null ? this.sixth : SixthOption.DEFAULT;
                        } else {
                            current = (SixthOption)this.sixthBuilder.message();
                        }
                        this.sixthBuilder = new ValueSlot(current, this.getParentForChildren(), isClean);
                        this.sixth = null;
                    }
                    // The sixth option's nested merge is written out here instead of calling a
                    // nested mergeFrom. Only the int value and the unknown fields are carried
                    // over.
                    SixthOptionBuilder nestedBuilder = (SixthOptionBuilder)this.sixthBuilder.builder();
                    // A default incoming value adds nothing, so the nested builder is neither
                    // changed nor notified.
                    if (incoming != SixthOption.DEFAULT) {
                        int value = incoming.value;
                        // Zero counts as unset. Merging a value of 0 onto a nested value of 5
                        // keeps 5; merging 7 stores 7 and sets the nested builder's bit 1.
                        if (value != 0) {
                            nestedBuilder.value = value;
                            nestedBuilder.bitField |= 1;
                            nestedBuilder.onChanged();
                        }
                        // The incoming option's unknown fields are appended even when its value
                        // was zero.
                        nestedBuilder.mergeUnknownFields(incoming.unknownFields);
                        nestedBuilder.onChanged();
                    }
                } else {
                    this.sixth = incoming;
                }
            } else {
                valueSlot.merge(incoming);
            }
            if (this.sixth != null) {
                this.bitField |= 0x20;
                this.onChanged();
            }
        }
        // Seventh option, bit 0x40, tested in the source through hasSeventh().
        if (optionSet.hasSeventh()) {
            SeventhOption incoming = optionSet.seventh;
            if (incoming == null) {
                incoming = SeventhOption.DEFAULT;
            }
            ValueSlot valueSlot = this.seventhBuilder;
            if (valueSlot == null) {
                if ((this.bitField & 0x40) != 0 && this.seventh != null && this.seventh != SeventhOption.DEFAULT) {
                    this.bitField |= 0x40;
                    this.onChanged();
                    if (this.seventhBuilder == null) {
                        SeventhOption current;
                        if (this.seventhBuilder == null) {
                            current = this.seventh != null ? this.seventh : SeventhOption.DEFAULT;
                        } else {
                            current = (SeventhOption)this.seventhBuilder.message();
                        }
                        this.seventhBuilder = new ValueSlot(current, this.getParentForChildren(), isClean);
                        this.seventh = null;
                    }
                    ((SeventhOptionBuilder)this.seventhBuilder.builder()).mergeFrom(incoming);
                } else {
                    this.seventh = incoming;
                }
            } else {
                valueSlot.merge(incoming);
            }
            if (this.seventh != null) {
                this.bitField |= 0x40;
                this.onChanged();
            }
        }
        // Eighth option, bit 0x80. It uses the nested builder's own mergeFrom rather than an
        // inline field copy.
        if (optionSet.hasEighth()) {
            EighthOption incoming = optionSet.eighth;
            if (incoming == null) {
                incoming = EighthOption.DEFAULT;
            }
            ValueSlot valueSlot = this.eighthBuilder;
            if (valueSlot == null) {
                if ((this.bitField & 0x80) != 0 && this.eighth != null && this.eighth != EighthOption.DEFAULT) {
                    this.bitField |= 0x80;
                    this.onChanged();
                    if (this.eighthBuilder == null) {
                        EighthOption current;
                        if (this.eighthBuilder == null) {
                            current = this.eighth != null ? this.eighth : EighthOption.DEFAULT;
                        } else {
                            current = (EighthOption)this.eighthBuilder.message();
                        }
                        this.eighthBuilder = new ValueSlot(current, this.getParentForChildren(), isClean);
                        this.eighth = null;
                    }
                    ((EighthOptionBuilder)this.eighthBuilder.builder()).mergeFrom(incoming);
                } else {
                    this.eighth = incoming;
                }
            } else {
                valueSlot.merge(incoming);
            }
            if (this.eighth != null) {
                this.bitField |= 0x80;
                this.onChanged();
            }
        }
        if (optionSet.hasNinth()) {
            NinthOption incoming = optionSet.ninth;
            if (incoming == null) {
                incoming = NinthOption.DEFAULT;
            }
            ValueSlot valueSlot = this.ninthBuilder;
            if (valueSlot == null) {
                if ((this.bitField & 0x100) != 0 && this.ninth != null && this.ninth != NinthOption.DEFAULT) {
                    this.bitField |= 0x100;
                    this.onChanged();
                    if (this.ninthBuilder == null) {
                        NinthOption current;
                        if (this.ninthBuilder == null) {
                            current = this.ninth != null ? this.ninth : NinthOption.DEFAULT;
                        } else {
                            current = (NinthOption)this.ninthBuilder.message();
                        }
                        this.ninthBuilder = new ValueSlot(current, this.getParentForChildren(), isClean);
                        this.ninth = null;
                    }
                    // Same inline merge as the sixth option, but with a long value compared
                    // against 0L. The ninth, eleventh, thirteenth and fourteenth options all use
                    // this form.
                    NinthOptionBuilder nestedBuilder = (NinthOptionBuilder)this.ninthBuilder.builder();
                    if (incoming != NinthOption.DEFAULT) {
                        long value = incoming.value;
                        if (value != 0L) {
                            nestedBuilder.value = value;
                            nestedBuilder.bitField |= 1;
                            nestedBuilder.onChanged();
                        }
                        nestedBuilder.mergeUnknownFields(incoming.unknownFields);
                        nestedBuilder.onChanged();
                    }
                } else {
                    this.ninth = incoming;
                }
            } else {
                valueSlot.merge(incoming);
            }
            if (this.ninth != null) {
                this.bitField |= 0x100;
                this.onChanged();
            }
        }
        // Tenth option, bit 0x200. It is merged through the nested builder's mergeFrom.
        if (optionSet.hasTenth()) {
            TenthOption incoming = optionSet.tenth;
            if (incoming == null) {
                incoming = TenthOption.DEFAULT;
            }
            ValueSlot valueSlot = this.tenthBuilder;
            if (valueSlot == null) {
                if ((this.bitField & 0x200) != 0 && this.tenth != null && this.tenth != TenthOption.DEFAULT) {
                    this.bitField |= 0x200;
                    this.onChanged();
                    if (this.tenthBuilder == null) {
                        TenthOption current;
                        if (this.tenthBuilder == null) {
                            current = this.tenth != null ? this.tenth : TenthOption.DEFAULT;
                        } else {
                            current = (TenthOption)this.tenthBuilder.message();
                        }
                        this.tenthBuilder = new ValueSlot(current, this.getParentForChildren(), isClean);
                        this.tenth = null;
                    }
                    ((TenthOptionBuilder)this.tenthBuilder.builder()).mergeFrom(incoming);
                } else {
                    this.tenth = incoming;
                }
            } else {
                valueSlot.merge(incoming);
            }
            if (this.tenth != null) {
                this.bitField |= 0x200;
                this.onChanged();
            }
        }
        // Eleventh option, bit 0x400, handled with the long-valued inline merge below.
        if (optionSet.hasEleventh()) {
            EleventhOption incoming = optionSet.eleventh;
            if (incoming == null) {
                incoming = EleventhOption.DEFAULT;
            }
            ValueSlot valueSlot = this.eleventhBuilder;
            if (valueSlot == null) {
                if ((this.bitField & 0x400) != 0 && this.eleventh != null && this.eleventh != EleventhOption.DEFAULT) {
                    this.bitField |= 0x400;
                    this.onChanged();
                    if (this.eleventhBuilder == null) {
                        EleventhOption current;
                        if (this.eleventhBuilder == null) {
                            current = this.eleventh != null ? this.eleventh : EleventhOption.DEFAULT;
                        } else {
                            current = (EleventhOption)this.eleventhBuilder.message();
                        }
                        this.eleventhBuilder = new ValueSlot(current, this.getParentForChildren(), isClean);
                        this.eleventh = null;
                    }
                    EleventhOptionBuilder nestedBuilder = (EleventhOptionBuilder)this.eleventhBuilder.builder();
                    if (incoming != EleventhOption.DEFAULT) {
                        long value = incoming.value;
                        // Example: an incoming 0L leaves a stored 42L in the nested builder as it
                        // is, while an incoming 9L replaces it and sets the nested bit.
                        if (value != 0L) {
                            nestedBuilder.value = value;
                            nestedBuilder.bitField |= 1;
                            nestedBuilder.onChanged();
                        }
                        nestedBuilder.mergeUnknownFields(incoming.unknownFields);
                        nestedBuilder.onChanged();
                    }
                } else {
                    this.eleventh = incoming;
                }
            } else {
                valueSlot.merge(incoming);
            }
            if (this.eleventh != null) {
                this.bitField |= 0x400;
                this.onChanged();
            }
        }
        // Twelfth option, bit 0x800, the last one that parsing reads from a low tag (98).
        if (optionSet.hasTwelfth()) {
            TwelfthOption incoming = optionSet.twelfth;
            if (incoming == null) {
                incoming = TwelfthOption.DEFAULT;
            }
            ValueSlot valueSlot = this.twelfthBuilder;
            if (valueSlot == null) {
                if ((this.bitField & 0x800) != 0 && this.twelfth != null && this.twelfth != TwelfthOption.DEFAULT) {
                    this.bitField |= 0x800;
                    this.onChanged();
                    if (this.twelfthBuilder == null) {
                        TwelfthOption current;
                        if (this.twelfthBuilder == null) {
                            current = this.twelfth != null ? this.twelfth : TwelfthOption.DEFAULT;
                        } else {
                            current = (TwelfthOption)this.twelfthBuilder.message();
                        }
                        this.twelfthBuilder = new ValueSlot(current, this.getParentForChildren(), isClean);
                        this.twelfth = null;
                    }
                    ((TwelfthOptionBuilder)this.twelfthBuilder.builder()).mergeFrom(incoming);
                } else {
                    this.twelfth = incoming;
                }
            } else {
                valueSlot.merge(incoming);
            }
            if (this.twelfth != null) {
                this.bitField |= 0x800;
                this.onChanged();
            }
        }
        // Thirteenth option, bit 0x1000. It uses the inline long merge in the same way as the
        // ninth option.
        if (optionSet.hasThirteenth()) {
            ThirteenthOption incoming = optionSet.thirteenth;
            if (incoming == null) {
                incoming = ThirteenthOption.DEFAULT;
            }
            ValueSlot valueSlot = this.thirteenthBuilder;
            if (valueSlot == null) {
                if ((this.bitField & 0x1000) != 0 && this.thirteenth != null && this.thirteenth != ThirteenthOption.DEFAULT) {
                    this.bitField |= 0x1000;
                    this.onChanged();
                    if (this.thirteenthBuilder == null) {
                        ThirteenthOption current;
                        if (this.thirteenthBuilder == null) {
                            current = this.thirteenth != null ? this.thirteenth : ThirteenthOption.DEFAULT;
                        } else {
                            current = (ThirteenthOption)this.thirteenthBuilder.message();
                        }
                        this.thirteenthBuilder = new ValueSlot(current, this.getParentForChildren(), isClean);
                        this.thirteenth = null;
                    }
                    ThirteenthOptionBuilder nestedBuilder = (ThirteenthOptionBuilder)this.thirteenthBuilder.builder();
                    if (incoming != ThirteenthOption.DEFAULT) {
                        long value = incoming.value;
                        if (value != 0L) {
                            nestedBuilder.value = value;
                            nestedBuilder.bitField |= 1;
                            nestedBuilder.onChanged();
                        }
                        nestedBuilder.mergeUnknownFields(incoming.unknownFields);
                        nestedBuilder.onChanged();
                    }
                } else {
                    this.thirteenth = incoming;
                }
            } else {
                valueSlot.merge(incoming);
            }
            if (this.thirteenth != null) {
                this.bitField |= 0x1000;
                this.onChanged();
            }
        }
        // Fourteenth option, bit 0x2000. A default incoming value is skipped, so neither the value
        // nor unknown fields are touched.
        if (optionSet.hasFourteenth()) {
            FourteenthOption incoming = optionSet.fourteenth;
            if (incoming == null) {
                incoming = FourteenthOption.DEFAULT;
            }
            ValueSlot valueSlot = this.fourteenthBuilder;
            if (valueSlot == null) {
                if ((this.bitField & 0x2000) != 0 && this.fourteenth != null && this.fourteenth != FourteenthOption.DEFAULT) {
                    this.bitField |= 0x2000;
                    this.onChanged();
                    if (this.fourteenthBuilder == null) {
                        FourteenthOption current;
                        if (this.fourteenthBuilder == null) {
                            current = this.fourteenth != null ? this.fourteenth : FourteenthOption.DEFAULT;
                        } else {
                            current = (FourteenthOption)this.fourteenthBuilder.message();
                        }
                        this.fourteenthBuilder = new ValueSlot(current, this.getParentForChildren(), isClean);
                        this.fourteenth = null;
                    }
                    FourteenthOptionBuilder nestedBuilder = (FourteenthOptionBuilder)this.fourteenthBuilder.builder();
                    if (incoming != FourteenthOption.DEFAULT) {
                        long value = incoming.value;
                        if (value != 0L) {
                            nestedBuilder.value = value;
                            nestedBuilder.bitField |= 1;
                            nestedBuilder.onChanged();
                        }
                        nestedBuilder.mergeUnknownFields(incoming.unknownFields);
                        nestedBuilder.onChanged();
                    }
                } else {
                    this.fourteenth = incoming;
                }
            } else {
                valueSlot.merge(incoming);
            }
            if (this.fourteenth != null) {
                this.bitField |= 0x2000;
                this.onChanged();
            }
        }
        // Fifteenth option, presence read from the source mask 0x4000.
        if ((optionSet.bitField & 0x4000) != 0) {
            FifteenthOption incoming = optionSet.fifteenth;
            if (incoming == null) {
                incoming = FifteenthOption.DEFAULT;
            }
            ValueSlot valueSlot = this.fifteenthBuilder;
            if (valueSlot == null) {
                if ((this.bitField & 0x4000) != 0 && this.fifteenth != null && this.fifteenth != FifteenthOption.DEFAULT) {
                    this.bitField |= 0x4000;
                    this.onChanged();
                    if (this.fifteenthBuilder == null) {
                        FifteenthOption current;
                        if (this.fifteenthBuilder == null) {
                            current = this.fifteenth != null ? this.fifteenth : FifteenthOption.DEFAULT;
                        } else {
                            current = (FifteenthOption)this.fifteenthBuilder.message();
                        }
                        this.fifteenthBuilder = new ValueSlot(current, this.getParentForChildren(), isClean);
                        this.fifteenth = null;
                    }
                    // The fifteenth option's nested builder is used only as a MessageBuilder. Only
                    // the incoming unknown fields are merged, since no value field is read from
                    // the incoming option.
                    MessageBuilder nestedBuilder = (FifteenthOptionBuilder)this.fifteenthBuilder.builder();
                    if (incoming != FifteenthOption.DEFAULT) {
                        nestedBuilder.mergeUnknownFields(incoming.unknownFields);
                        nestedBuilder.onChanged();
                    }
                } else {
                    this.fifteenth = incoming;
                }
            } else {
                valueSlot.merge(incoming);
            }
            if (this.fifteenth != null) {
                this.bitField |= 0x4000;
                this.onChanged();
            }
        }
        // Sixteenth option, bit 0x8000, merged through the nested builder's mergeFrom.
        if (optionSet.hasSixteenth()) {
            SixteenthOption incoming = optionSet.sixteenth;
            if (incoming == null) {
                incoming = SixteenthOption.DEFAULT;
            }
            ValueSlot valueSlot = this.sixteenthBuilder;
            if (valueSlot == null) {
                if ((this.bitField & 0x8000) != 0 && this.sixteenth != null && this.sixteenth != SixteenthOption.DEFAULT) {
                    this.bitField |= 0x8000;
                    this.onChanged();
                    if (this.sixteenthBuilder == null) {
                        SixteenthOption current;
                        if (this.sixteenthBuilder == null) {
                            current = this.sixteenth != null ? this.sixteenth : SixteenthOption.DEFAULT;
                        } else {
                            current = (SixteenthOption)this.sixteenthBuilder.message();
                        }
                        this.sixteenthBuilder = new ValueSlot(current, this.getParentForChildren(), isClean);
                        this.sixteenth = null;
                    }
                    ((SixteenthOptionBuilder)this.sixteenthBuilder.builder()).mergeFrom(incoming);
                } else {
                    this.sixteenth = incoming;
                }
            } else {
                valueSlot.merge(incoming);
            }
            if (this.sixteenth != null) {
                this.bitField |= 0x8000;
                this.onChanged();
            }
        }
        // Last option, bit 0x10000. After it, the source's unknown fields are merged once for the
        // whole message.
        if (optionSet.hasSeventeenth()) {
            SeventeenthOption incoming = optionSet.seventeenth;
            if (incoming == null) {
                incoming = SeventeenthOption.DEFAULT;
            }
            ValueSlot valueSlot = this.seventeenthBuilder;
            if (valueSlot == null) {
                if ((this.bitField & 0x10000) != 0 && this.seventeenth != null && this.seventeenth != SeventeenthOption.DEFAULT) {
                    this.bitField |= 0x10000;
                    this.onChanged();
                    if (this.seventeenthBuilder == null) {
                        SeventeenthOption current;
                        if (this.seventeenthBuilder == null) {
                            current = this.seventeenth != null ? this.seventeenth : SeventeenthOption.DEFAULT;
                        } else {
                            current = (SeventeenthOption)this.seventeenthBuilder.message();
                        }
                        this.seventeenthBuilder = new ValueSlot(current, this.getParentForChildren(), isClean);
                        this.seventeenth = null;
                    }
                    ((SeventeenthOptionBuilder)this.seventeenthBuilder.builder()).mergeFrom(incoming);
                } else {
                    this.seventeenth = incoming;
                }
            } else {
                valueSlot.merge(incoming);
            }
            if (this.seventeenth != null) {
                this.bitField |= 0x10000;
                this.onChanged();
            }
        }
        // Unknown fields are merged after all options, and onChanged runs even when the source had
        // no option present.
        this.mergeUnknownFields(optionSet.unknownFields);
        this.onChanged();
        return this;
    }

    /**
     * Always reports complete because this builder requires no option. build's check therefore
     * depends only on the built OptionSet's own isInitialized.
     */
    @Override
    public final boolean isInitialized() {
        return true;
    }

    /**
     * Returns the shared default OptionSet, the same instance that mergeFrom compares against by
     * identity.
     */
    @Override
    public final ProtoMessage getDefaultInstanceForType() {
        return OptionSet.DEFAULT;
    }

    /**
     * Reads tags until a tag of 0 or an unhandled tag. Each known option is filled through its
     * slot's nested builder, and every other tag is passed to the unknown-field builder. Tags
     * follow the protobuf layout of field number shifted left by three with wire type 2, so 10 is
     * field 1 and 98 is field 12. Tags 170 through 202 are fields 21 to 25, and the seventeen
     * cases map in order to the seventeen presence bits.
     */
    @Override
    public final OptionSetBuilder mergeFrom(InputReader input, ExtensionTable registry) {
        // getClass() throws NullPointerException when registry is null, so a missing registry
        // fails before any input is read.
        registry.getClass();
        boolean done = false;
        try {
            while (!done) {
                // The tag selects the case. A tag of 0 ends the loop through case 0.
                int tag = input.readTag();
                switch (tag) {
                    case 0: {
                        done = true;
                        // continue re-tests done, so the loop exits without reaching the
                        // unknown-field handling after the switch.
                        continue;
                    }
                    case 10: {
                        ValueSlot valueSlot = this.firstBuilder;
                        ValueSlot existing = valueSlot;
                        // A slot is created the first time the field appears, seeded from the
                        // stored plain value or the default, and the plain field is then nulled.
                        // Later occurrences of the same tag reuse that slot.
                        if (valueSlot == null) {
                            FirstOption value;
                            if (existing == null) {
                                FirstOption stored = this.first;
                                value = stored;
                                if (stored == null) {
                                    FirstOption fallback = FirstOption.DEFAULT;
                                    value = fallback;
                                }
                            } else {
                                value = (FirstOption)existing.message();
                            }
                            this.firstBuilder = new ValueSlot(value, this.getParentForChildren(), isClean);
                            this.first = null;
                        }
                        // Reads the field's nested message into the slot's builder. A repeated tag
                        // 10 reads into the same builder again, not into a fresh one.
                        input.readMessage(this.firstBuilder.builder(), registry);
                        // The bit is set only after readMessage returns. A read that throws leaves
                        // the bit unchanged, though the slot already exists.
                        this.bitField |= 1;
                        continue;
                    }
                    case 18: {
                        ValueSlot valueSlot = this.secondBuilder;
                        ValueSlot existing = valueSlot;
                        if (valueSlot == null) {
                            SecondOption value;
                            if (existing == null) {
                                SecondOption stored = this.second;
                                value = stored;
                                if (stored == null) {
                                    SecondOption fallback = SecondOption.DEFAULT;
                                    value = fallback;
                                }
                            } else {
                                value = (SecondOption)existing.message();
                            }
                            this.secondBuilder = new ValueSlot(value, this.getParentForChildren(), isClean);
                            this.second = null;
                        }
                        // Tag 18 is field 2 and sets bit 2; each low tag is 8 more than the
                        // previous one.
                        input.readMessage(this.secondBuilder.builder(), registry);
                        this.bitField |= 2;
                        continue;
                    }
                    case 26: {
                        ValueSlot valueSlot = this.thirdBuilder;
                        ValueSlot existing = valueSlot;
                        if (valueSlot == null) {
                            ThirdOption value;
                            if (existing == null) {
                                ThirdOption stored = this.third;
                                value = stored;
                                if (stored == null) {
                                    ThirdOption fallback = ThirdOption.DEFAULT;
                                    value = fallback;
                                }
                            } else {
                                value = (ThirdOption)existing.message();
                            }
                            this.thirdBuilder = new ValueSlot(value, this.getParentForChildren(), isClean);
                            this.third = null;
                        }
                        input.readMessage(this.thirdBuilder.builder(), registry);
                        this.bitField |= 4;
                        continue;
                    }
                    case 34: {
                        ValueSlot valueSlot = this.fourthBuilder;
                        ValueSlot existing = valueSlot;
                        if (valueSlot == null) {
                            FourthOption value;
                            if (existing == null) {
                                FourthOption stored = this.fourth;
                                value = stored;
                                if (stored == null) {
                                    FourthOption fallback = FourthOption.DEFAULT;
                                    value = fallback;
                                }
                            } else {
                                value = (FourthOption)existing.message();
                            }
                            this.fourthBuilder = new ValueSlot(value, this.getParentForChildren(), isClean);
                            this.fourth = null;
                        }
                        input.readMessage(this.fourthBuilder.builder(), registry);
                        this.bitField |= 8;
                        continue;
                    }
                    case 42: {
                        ValueSlot valueSlot = this.fifthBuilder;
                        ValueSlot existing = valueSlot;
                        if (valueSlot == null) {
                            FifthOption value;
                            if (existing == null) {
                                FifthOption stored = this.fifth;
                                value = stored;
                                if (stored == null) {
                                    FifthOption fallback = FifthOption.DEFAULT;
                                    value = fallback;
                                }
                            } else {
                                value = (FifthOption)existing.message();
                            }
                            this.fifthBuilder = new ValueSlot(value, this.getParentForChildren(), isClean);
                            this.fifth = null;
                        }
                        input.readMessage(this.fifthBuilder.builder(), registry);
                        this.bitField |= 0x10;
                        continue;
                    }
                    case 50: {
                        ValueSlot valueSlot = this.sixthBuilder;
                        ValueSlot existing = valueSlot;
                        if (valueSlot == null) {
                            SixthOption value;
                            if (existing == null) {
                                SixthOption stored = this.sixth;
                                value = stored;
                                if (stored == null) {
                                    SixthOption fallback = SixthOption.DEFAULT;
                                    value = fallback;
                                }
                            } else {
                                value = (SixthOption)existing.message();
                            }
                            this.sixthBuilder = new ValueSlot(value, this.getParentForChildren(), isClean);
                            this.sixth = null;
                        }
                        // Tag 50 is field 6. Its bit 0x20 is the same one the typed merge reads
                        // from the source mask.
                        input.readMessage(this.sixthBuilder.builder(), registry);
                        this.bitField |= 0x20;
                        continue;
                    }
                    case 58: {
                        ValueSlot valueSlot = this.seventhBuilder;
                        ValueSlot existing = valueSlot;
                        if (valueSlot == null) {
                            SeventhOption value;
                            if (existing == null) {
                                SeventhOption stored = this.seventh;
                                value = stored;
                                if (stored == null) {
                                    SeventhOption fallback = SeventhOption.DEFAULT;
                                    value = fallback;
                                }
                            } else {
                                value = (SeventhOption)existing.message();
                            }
                            this.seventhBuilder = new ValueSlot(value, this.getParentForChildren(), isClean);
                            this.seventh = null;
                        }
                        input.readMessage(this.seventhBuilder.builder(), registry);
                        this.bitField |= 0x40;
                        continue;
                    }
                    case 66: {
                        ValueSlot valueSlot = this.eighthBuilder;
                        ValueSlot existing = valueSlot;
                        if (valueSlot == null) {
                            EighthOption value;
                            if (existing == null) {
                                EighthOption stored = this.eighth;
                                value = stored;
                                if (stored == null) {
                                    EighthOption fallback = EighthOption.DEFAULT;
                                    value = fallback;
                                }
                            } else {
                                value = (EighthOption)existing.message();
                            }
                            this.eighthBuilder = new ValueSlot(value, this.getParentForChildren(), isClean);
                            this.eighth = null;
                        }
                        input.readMessage(this.eighthBuilder.builder(), registry);
                        this.bitField |= 0x80;
                        continue;
                    }
                    case 74: {
                        ValueSlot valueSlot = this.ninthBuilder;
                        ValueSlot existing = valueSlot;
                        if (valueSlot == null) {
                            NinthOption value;
                            if (existing == null) {
                                NinthOption stored = this.ninth;
                                value = stored;
                                if (stored == null) {
                                    NinthOption fallback = NinthOption.DEFAULT;
                                    value = fallback;
                                }
                            } else {
                                value = (NinthOption)existing.message();
                            }
                            this.ninthBuilder = new ValueSlot(value, this.getParentForChildren(), isClean);
                            this.ninth = null;
                        }
                        // Tag 74 is field 9, bit 0x100.
                        input.readMessage(this.ninthBuilder.builder(), registry);
                        this.bitField |= 0x100;
                        continue;
                    }
                    case 82: {
                        ValueSlot valueSlot = this.tenthBuilder;
                        ValueSlot existing = valueSlot;
                        if (valueSlot == null) {
                            TenthOption value;
                            if (existing == null) {
                                TenthOption stored = this.tenth;
                                value = stored;
                                if (stored == null) {
                                    TenthOption fallback = TenthOption.DEFAULT;
                                    value = fallback;
                                }
                            } else {
                                value = (TenthOption)existing.message();
                            }
                            this.tenthBuilder = new ValueSlot(value, this.getParentForChildren(), isClean);
                            this.tenth = null;
                        }
                        input.readMessage(this.tenthBuilder.builder(), registry);
                        this.bitField |= 0x200;
                        continue;
                    }
                    case 90: {
                        ValueSlot valueSlot = this.eleventhBuilder;
                        ValueSlot existing = valueSlot;
                        if (valueSlot == null) {
                            EleventhOption value;
                            if (existing == null) {
                                EleventhOption stored = this.eleventh;
                                value = stored;
                                if (stored == null) {
                                    EleventhOption fallback = EleventhOption.DEFAULT;
                                    value = fallback;
                                }
                            } else {
                                value = (EleventhOption)existing.message();
                            }
                            this.eleventhBuilder = new ValueSlot(value, this.getParentForChildren(), isClean);
                            this.eleventh = null;
                        }
                        input.readMessage(this.eleventhBuilder.builder(), registry);
                        this.bitField |= 0x400;
                        continue;
                    }
                    case 98: {
                        ValueSlot valueSlot = this.twelfthBuilder;
                        ValueSlot existing = valueSlot;
                        if (valueSlot == null) {
                            TwelfthOption value;
                            if (existing == null) {
                                TwelfthOption stored = this.twelfth;
                                value = stored;
                                if (stored == null) {
                                    TwelfthOption fallback = TwelfthOption.DEFAULT;
                                    value = fallback;
                                }
                            } else {
                                value = (TwelfthOption)existing.message();
                            }
                            this.twelfthBuilder = new ValueSlot(value, this.getParentForChildren(), isClean);
                            this.twelfth = null;
                        }
                        input.readMessage(this.twelfthBuilder.builder(), registry);
                        this.bitField |= 0x800;
                        continue;
                    }
                    // Tag 170 is field 21, the first of the five high field numbers. Bit 0x1000
                    // still follows 0x800, so the bits stay contiguous while field numbers jump
                    // from 12 to 21.
                    case 170: {
                        ValueSlot valueSlot = this.thirteenthBuilder;
                        ValueSlot existing = valueSlot;
                        if (valueSlot == null) {
                            ThirteenthOption value;
                            if (existing == null) {
                                ThirteenthOption stored = this.thirteenth;
                                value = stored;
                                if (stored == null) {
                                    ThirteenthOption fallback = ThirteenthOption.DEFAULT;
                                    value = fallback;
                                }
                            } else {
                                value = (ThirteenthOption)existing.message();
                            }
                            this.thirteenthBuilder = new ValueSlot(value, this.getParentForChildren(), isClean);
                            this.thirteenth = null;
                        }
                        input.readMessage(this.thirteenthBuilder.builder(), registry);
                        this.bitField |= 0x1000;
                        continue;
                    }
                    case 178: {
                        ValueSlot valueSlot = this.fourteenthBuilder;
                        ValueSlot existing = valueSlot;
                        if (valueSlot == null) {
                            FourteenthOption value;
                            if (existing == null) {
                                FourteenthOption stored = this.fourteenth;
                                value = stored;
                                if (stored == null) {
                                    FourteenthOption fallback = FourteenthOption.DEFAULT;
                                    value = fallback;
                                }
                            } else {
                                value = (FourteenthOption)existing.message();
                            }
                            this.fourteenthBuilder = new ValueSlot(value, this.getParentForChildren(), isClean);
                            this.fourteenth = null;
                        }
                        input.readMessage(this.fourteenthBuilder.builder(), registry);
                        this.bitField |= 0x2000;
                        continue;
                    }
                    case 186: {
                        ValueSlot valueSlot = this.fifteenthBuilder;
                        ValueSlot existing = valueSlot;
                        if (valueSlot == null) {
                            FifteenthOption value;
                            if (existing == null) {
                                FifteenthOption stored = this.fifteenth;
                                value = stored;
                                if (stored == null) {
                                    FifteenthOption fallback = FifteenthOption.DEFAULT;
                                    value = fallback;
                                }
                            } else {
                                value = (FifteenthOption)existing.message();
                            }
                            this.fifteenthBuilder = new ValueSlot(value, this.getParentForChildren(), isClean);
                            this.fifteenth = null;
                        }
                        // Tag 186 is field 23, bit 0x4000.
                        input.readMessage(this.fifteenthBuilder.builder(), registry);
                        this.bitField |= 0x4000;
                        continue;
                    }
                    case 194: {
                        ValueSlot valueSlot = this.sixteenthBuilder;
                        ValueSlot existing = valueSlot;
                        if (valueSlot == null) {
                            SixteenthOption value;
                            if (existing == null) {
                                SixteenthOption stored = this.sixteenth;
                                value = stored;
                                if (stored == null) {
                                    SixteenthOption fallback = SixteenthOption.DEFAULT;
                                    value = fallback;
                                }
                            } else {
                                value = (SixteenthOption)existing.message();
                            }
                            this.sixteenthBuilder = new ValueSlot(value, this.getParentForChildren(), isClean);
                            this.sixteenth = null;
                        }
                        input.readMessage(this.sixteenthBuilder.builder(), registry);
                        this.bitField |= 0x8000;
                        continue;
                    }
                    case 202: {
                        ValueSlot valueSlot = this.seventeenthBuilder;
                        ValueSlot existing = valueSlot;
                        if (valueSlot == null) {
                            SeventeenthOption value;
                            if (existing == null) {
                                SeventeenthOption stored = this.seventeenth;
                                value = stored;
                                if (stored == null) {
                                    SeventeenthOption fallback = SeventeenthOption.DEFAULT;
                                    value = fallback;
                                }
                            } else {
                                value = (SeventeenthOption)existing.message();
                            }
                            this.seventeenthBuilder = new ValueSlot(value, this.getParentForChildren(), isClean);
                            this.seventeenth = null;
                        }
                        // Tag 202 is field 25, the highest handled; it sets bit 0x10000.
                        input.readMessage(this.seventeenthBuilder.builder(), registry);
                        this.bitField |= 0x10000;
                        continue;
                    }
                }
                // Any tag without a case goes to the unknown-field builder; a true result
                // continues the loop.
                boolean handled = this.unknownFieldsBuilder().mergeField(tag, input);
                if (handled) continue;
                // When mergeField declines the tag, parsing stops here without an error, just as
                // it does for tag 0.
                done = true;
            }
        } catch (Throwable thrown) {
            // parse failures are rethrown as their underlying cause
            Throwable failure = thrown;
            // Only ProtoParseException is unwrapped. Every other throwable, including errors, is
            // rethrown unchanged.
            if (thrown instanceof ProtoParseException) {
                failure = ((ProtoParseException) thrown).unwrap();
            }
            // sneakyThrow never returns. The throw keyword only marks this path as ending here.
            throw sneakyThrow(failure);
        } finally {
            // Runs on success and on failure alike, so changes made before an exception are still
            // reported.
            this.onChanged();
        }
        // Returns this for chaining once the tag loop has ended normally.
        return this;
    }

    /**
     * Typed path for OptionSet; any other message type goes to the generic merge in the
     * superclass. The result is typed as BuilderBase but is this builder in both branches.
     */
    @Override
    public final BuilderBase mergeFrom(ProtoMessage other) {
        if (other instanceof OptionSet) {
            return mergeFrom((OptionSet) other);
        }
        super.mergeFrom(other);
        return this;
    }

    /**
     * Same dispatch as mergeFrom(ProtoMessage), reached through the internal entry point.
     * Non-OptionSet input calls super.mergeFrom, not an internal variant.
     */
    @Override
    public final BuilderBase mergeFromInternal(ProtoMessage other) {
        if (other instanceof OptionSet) {
            return mergeFrom((OptionSet) other);
        }
        super.mergeFrom(other);
        return this;
    }

    /**
     * Casts the source to InputReader and parses with the tag loop above. A source of another type
     * raises ClassCastException before anything is read.
     */
    @Override
    public final void mergeFrom(InputSource source, ExtensionTable registry) {
        mergeFrom((InputReader) source, registry);
    }

    // throws any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is erased, so this cast does no check at run time and the original throwable is thrown
        // as it is. The RuntimeException return type lets callers write throw sneakyThrow(x) so
        // the path visibly ends.
        throw (T) thrown;
    }
}
