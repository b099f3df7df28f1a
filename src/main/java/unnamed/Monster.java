package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 怪物实体类 - 代表地图上的敌人角色
 *
 * 继承 Actor 基类，移动由随机游走逻辑控制，而非玩家键盘输入。
 *
 * 核心行为：
 *   1. 巡逻：沿当前方向移动，受阻时随机换一个方向
 *   2. 触碰战斗：与玩家距离足够近时触发战斗
 *
 * 状态机（通过 Motion 值区分）：
 *   -1  = 闲置
 *   -2  = 巡逻
 *    1  = 已触发战斗
 */
public class Monster extends Actor {
   /** 为 true 时闲置状态不转入巡逻 */
   public boolean staysIdle;

   /**
    * 构造方法 - 创建怪物实体
    *
    * @param kind      实体种类
    * @param charClass 传给 setCharClass 的值，触发战斗时也作为战斗参数
    * @param state     传给 Actor 的参数
    * @param x         初始世界 X 坐标
    * @param y         初始世界 Y 坐标
    * @param map       所在地图
    */
   public Monster(int kind, int charClass, int state, int x, int y, TileMap map) {
      // The charClass given here is stored through setCharClass, and paint later passes getCharClass() as the
      // battle script parameter.
      super(kind, charClass, state, x, y, map);
      setCharClass(charClass);
      setDirection(13);    // 默认朝下
      setMotion(-1);      // -1 = 闲置状态
      setStepSize(2);      // 单步移动距离较小
   }

   /**
    * 检测指定格子是否可进入
    * 委托给地图的实体查询，返回 > -1 表示可进入
    */
   public boolean canEnter(int x, int y) {
      return GameScreen.field.getCell(x, y) > -1;
   }

   /**
    * 怪物绘制 + AI 逻辑
    *
    * 行为分支：
    *   motion == -1 (闲置)：
    *     - staysIdle 为 false → 切换到巡逻(-2) 并播放动画 0
    *   motion == -2 (巡逻)：
    *     - 对话框或 UI 打开时跳过
    *     - 否则：更新移动
    *     - 与玩家的水平和垂直距离都不超过 24 像素，且玩家未处于飞行状态、
    *       UI 未打开、状态栈小于 2 → 发起战斗
    */
   public void paint(Graphics g) {
      if (getMotion() == -1) {
         // 闲置状态 → 转为巡逻
         if (!staysIdle) {
            setMotion(-2); // 巡逻
            playAnimation(0);
         }
      }
      else if (getMotion() == -2) {
         // 对话框或 UI 可见时不处理
         if(ScriptCommand.dialogVisible || GameScreen.uiLayer.isOpen()) {
            return;
         }

         update();

         // 距离检测 → 进入战斗
         int hdiff = GameScreen.hero.getX() - getX();
         int vdiff = GameScreen.hero.getY() - getY();
         int range = 24; // 触发距离阈值（像素）

         // The trigger zone is a square, not a circle: both offsets must be within -24..24, so a
         // hero 24 px right and 24 px down still triggers a battle.
         if (Math.abs(hdiff) <= range
               && Math.abs(vdiff) <= range && !GameScreen.hero.flying && !GameScreen.uiLayer.isOpen() && GameScreen.stateMachine.getState() < 2) {
            GameScreen.scriptCommand.runBattleScript(getCharClass());
            // No branch of paint handles motion 1, so this monster stops moving and cannot
            // trigger again until something else resets its motion.
            setMotion(1);              // 标记为战斗状态
            GameScreen.field.removeSpriteByDepth(getDepth());
         }
      }
   }

   /**
    * 移动步进结束回调
    * 尝试继续移动，如果受阻则随机选择新方向
    */
   public void onStepEnd() {
      // When the step is blocked, a new direction is drawn at random. It can be the same blocked
      // direction, in which case the next step end simply retries.
      if(!tryMove(getDirection(), false)) {
         setMotion(-2); // 重置为巡逻状态
         randomizeDirection(); // 随机换一个方向
      }
   }

   /**
    * 随机化移动方向
    * 在 10~13 之间随机选择一个方向（左/右/上/下）
    */
   private void randomizeDirection() {
      // The range is inclusive, so all four codes 10..13 (left, right, up, down) can be drawn.
      setDirection(Utils.randomRange(10, 13));
      playAnimation(0);
   }

   /** 闲置时播放动画 0 */
   public void onIdle() {
      playAnimation(0);
   }

   /** 方向变化接口（无实现） */
   public void onMotionChanged(int direction, int heading) {
   }
}
