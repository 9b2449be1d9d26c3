/*
 * A log entry and a chain node in one class: kind 1 entries own a Vec2 and fill the shot log,
 * while kind 2 nodes form a singly linked chain through next, with parent as the back link that
 * setNext maintains. Chain lookups start at the receiving node and recurse along next until a node
 * has the wanted bits. flags holds the event or node bits; pending is a separate bit set that the
 * mark methods clear.
 */
package unnamed;

public final class PoolEvent {
   private byte kind = 0;
   public int flags = 0;
   /**
    * The constructor zeros the first three slots and setAll writes only those, so param 3 changes
    * only through setParam or copyFrom.
    */
   private int[] params = new int[4];
   private int pending = 0;
   public byte subKind = 0;
   private Vec2 data;
   public PoolEvent parent;
   private PoolEvent next;

   static {
      String[] names = new String[]{"TABLE", "LEGAL", "ILLEGAL", "COLLISION", "BALLBALL", "BALL_CUSHION", "BALLPOCKET", "PREDICTED", "DOUBLE", "PLANT", "BANK", "CANNON", "PHASE", "MODE", "MATCH", "FRAME", "DYNAMIC", "STATIC", "START", "FINISH", "PLAYERCHANGE", "CHALLENGE", "POTWHITE", "POTBLACK", "ILLEGALCONTACT", "NORAIL", "POTNINEBALL", "PUSHOUT", "FAIL", "SUCCEED", "CONTINUE", "CAMERA", "ANIMATOR", "SPEEDMOD", "MENU", "OVERLAY", "GAMELOGIC", "BREAK_SHOT", "LAG", "CHALLENGE", "SURVIVAL", "ARCADE", "EVENTHANDLER", "SHOT", "PUSHOUT_REPLY", "UNKNOWN_EVENT"};
   }

   public PoolEvent(int kind) {
      this.kind = (byte)kind;
      this.flags = 0;
      this.params[0] = 0;
      this.params[1] = 0;
      this.params[2] = 0;
      this.subKind = 0;
      this.pending = 0;
      if(this.kind == 1) {
         data = new Vec2();
      }

   }

   /**
    * next and parent become shared references, so src's neighbours still link to whatever they
    * linked to before; data is passed to set only when src is kind 1 with data.
    */
   public final void copyFrom(PoolEvent src) {
      flags = src.flags;
      kind = src.kind;
      System.arraycopy(src.params, 0, params, 0, 4);
      pending = src.pending;
      subKind = src.subKind;
      if(src.getData() != null) {
         if(data == null) {
            data = new Vec2();
         }

         data.set(src.getData());
      }

      next = src.next;
      parent = src.parent;
   }

   /**
    * Clears pending; a null data keeps the old vector, and param 3 is left as it was.
    */
   public final void setAll(int kind, int flags, int param0, int param1, int param2, int subKind, Vec2 data) {
      this.kind = (byte)kind;
      this.flags = flags;
      params[0] = param0;
      params[1] = param1;
      params[2] = param2;
      this.subKind = (byte)subKind;
      pending = 0;
      if(data != null) {
         if(this.data == null) {
            this.data = new Vec2();
         }

         this.data.set(data);
      }

   }
 
   /**
    * Sets the back link that unlinkNext and getOwner rely on.
    */
   public final void setNext(PoolEvent next) {
      this.next = next;
      if(next != null) {
         this.next.parent = this;
      }

   }

   public final PoolEvent findWithFlag(int mask) {
      if((this.flags & mask) != 0) {
         return this;
      } else {
         return next != null ? next.findWithFlag(mask) : null;
      }
   }

   public final PoolEvent getOwner() {
      // A node that is seen but not done defers to the next node, ending at the last one; a final
      // node hands back its parent; any other node answers for itself.
      if((flags & 4194304) == 0 && (flags & 8388608) != 0 || (flags & 16777216) != 0) {
         if((flags & 16777216) != 0) {
            return parent;
         } else {
            return next != null ? next.getOwner() : this;
         }
      } else {
         return this;
      }
   }

   public final int getParam(int index) {
      return params[index];
   }

   public final Vec2 getData() {
      // Null for any kind but 1, even after addData has set a vector.
      return kind == 1 ? data : null;
   }

   public final int getParamFlagged(int mask, int index) {
      // -1 when no node from here on has any bit of mask.
      if((this.flags & mask) != 0) {
         return params[index];
      } else {
         return next != null ? next.getParamFlagged(mask, index) : -1;
      }
   }

   public final float getFloatParam() {
      return (float)params[2] / 256.0F;
   }

   public final int getPercent() {
      // params[2] of 384 is 1.5, reported as 150.
      return (int)((float)params[2] / 256.0F * 100.0F);
   }

   public final int getParam0() {
      return params[0];
   }

   public final int getParam1() {
      return params[1];
   }

   public final PoolEvent getRoot() {
      return next != null ? next.getRoot() : this;
   }

   public final void addFlags(int mask) {
      flags |= mask;
   }

   public final void clearFlags(int mask) {
      flags &= ~mask;
   }

   public final void setParam(int index, int value) {
      params[index] = value;
   }

   public final void setParamFlagged(int mask, int index, int value) {
      // Does nothing when no node from here on has any bit of mask.
      if((this.flags & mask) != 0) {
         params[index] = value;
      } else if(next != null) {
         next.setParamFlagged(mask, index, value);
      }

   }

   public final void setSubKind(int value) {
      subKind = (byte)value;
   }

   public final void addData(Vec2 source) {
      if(source != null) {
         if(data == null) {
            data = new Vec2();
         }

         data.set(source);
      }

   }

   public final void setFloatParam(float value) {
      // The cast truncates toward zero: 1.5 stores 384, 0.0039 stores 0.
      params[2] = (int)(value * 256.0F);
   }

   public final void resetPending() {
      pending = 0;
   }

   public final boolean hasFlag(int flag) {
      if((this.flags & flag) != 0) {
         return true;
      } else {
         return next != null ? next.hasFlag(flag) : false;
      }
   }

   public final boolean flagEquals(int value) {
      // Exact match of every bit, unlike flagMatches, which needs only the bits of flag.
      return flags == value;
   }

   public final boolean flagMatches(int flag) {
      return (flags & flag) == flag;
   }

   public final boolean hasPending(int flag) {
      return (pending & flag) != 0;
   }

   public final void addPending(int bits) {
      pending |= bits;
   }

   public final void clearPending(int bits) {
      pending &= ~bits;
   }

   public final void addPendingAlt(int bits) {
      pending |= bits;
   }

   public final void markSeen() {
      // Each mark clears pending and sets one of bits 23, 22 or 24 that getOwner reads.
      pending = 0;
      flags |= 8388608;
   }

   public final void markDone() {
      pending = 0;
      flags |= 4194304;
   }

   public final void markFinal() {
      pending = 0;
      flags |= 16777216;
   }

   public final boolean isSeen() {
      return (flags & 8388608) != 0;
   }

   public final boolean isDone() {
      return (flags & 4194304) != 0;
   }

   public final void unlinkNext() {
      // Detaches this node and everything after it from its parent; parent must be non-null.
      parent.setNext(null);
   }

   public final boolean hasPendingAlt(int flag) {
      return (pending & flag) != 0;
   }

   public final boolean hasAnyLowFlag() {
      // True for any of bits 1, 2, 4 and 8, tags that addPotEvent can place.
      return (flags & 15) != 0;
   }

   public final boolean isBitOne() {
      return (flags & 1) != 0;
   }

   public final boolean isBitFour() {
      return (flags & 4) != 0;
   }

   public final boolean isBitTwo() {
      return (flags & 2) != 0;
   }

   public final boolean isBitEight() {
      return (flags & 8) != 0;
   }

   public final boolean isBitSixteen() {
      return (flags & 16) != 0;
   }

}
