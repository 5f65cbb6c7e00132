// a control point of a ball's path: where its motion changes
public class ContrPt {
   public long x;
   public long y;
   public long dx;
   public long dy;
   public long t;
}
