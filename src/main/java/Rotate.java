    /**
     * Turns a stored orientation quaternion by a small step and rebuilds a 4x4 rotation matrix
     * from it. Callers set axis, whose length sets the angle, then call CreateRM. CreateRM
     * normalises axis in place, multiplies the step quaternion onto nowquat, and overwrites
     * RMatrix one element at a time.
     */
    public class Rotate {
        static float[] RotateM;
        /**以下三个变量请在外部修改*/
        static float[] axis = {0,0,0};//转轴向量，其模长决定本次转动的角度
        static float[] nowquat = {1,0,0,0};//当前元素连接成的方向信息（w,x,y,z）
        /**
         * Holds the rotation of nowquat, stored column by column, and starts as the identity.
         */
        static float[] RMatrix = {1,0,0,0,
                                    0,1,0,0,
                                    0,0,1,0,
                                    0,0,0,1};
        static void CreateRM(){
            double sum = 0;//转轴模长的平方
            for (int i=0;i<3;i++) {
                sum += axis[i] * axis[i];
            }
            float leng = (float) Math.sqrt(sum);
            // With a zero axis, normalising is skipped, hrad is 0 and the step is (1,0,0,0), so
            // nowquat keeps its value.
            if (leng!=0)
            {
                // axis stays normalised afterwards, so calling again without resetting it turns by
                // 0.02 rad.
                axis[0]*=1/leng;//归一
                axis[1]*=1/leng;
                axis[2]*=1/leng;
            }
            // Example: a length of 50 gives a half-angle of 0.5 rad, which is a 1 rad turn.
            float hrad = 0.01f*leng;//半角弧度值，模长*0.01
            float s = (float)Math.sin(hrad);
            float wt = (float) Math.cos(hrad);
            float xt=s*axis[0];
            float yt=s*axis[1];
            float zt=s*axis[2];
            // The step quaternion is the left factor, so its rotation is applied after the stored
            // one.
            float w = wt*nowquat[0] - xt*nowquat[1]-yt*nowquat[2]-zt*nowquat[3];//转动四元数与当前四元数相乘
            float x = wt*nowquat[1] + xt*nowquat[0]+yt*nowquat[3]-zt*nowquat[2];
            float y = wt*nowquat[2] -xt*nowquat[3]+yt*nowquat[0]+zt*nowquat[1];
            float z=wt*nowquat[3]+xt*nowquat[2]-yt*nowquat[1]+zt*nowquat[0];

            nowquat[0]=w;
            nowquat[1]=x;
            nowquat[2]=y;
            nowquat[3]=z;
            // This is the unit-quaternion-to-matrix formula laid out column-major: index 1 holds
            // 2xy+2wz, the row-1 column-0 term.
            float[] RMatrixt = {1-2*y*y-2*z*z,2*x*y+2*w*z,2*x*z-2*w*y,0,
                    2*x*y-2*w*z,1-2*x*x-2*z*z,2*y*z+2*w*x,0,
                    2*x*z+2*w*y,2*y*z-2*w*x,1-2*x*x-2*y*y,0,
                    0,0,0,1};
           for (int i = 0;i<16;i++)//逐个复制，保持RMatrix数组引用不变
               RMatrix[i]=RMatrixt[i];
        }


    }
