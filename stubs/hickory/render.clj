;; Stand-in for hickory.render: required by vk-parser.core, nothing of it is called.
(ns hickory.render)
